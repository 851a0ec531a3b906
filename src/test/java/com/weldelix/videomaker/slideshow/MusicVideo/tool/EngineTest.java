/*
 * Runs the render engine under Robolectric with real ffmpeg and ffprobe on the host. Each test
 * builds small media with lavfi, sends command requests the way the slideshow editor does, waits
 * on the main looper until the loading flag clears, then probes the one file in the output folder.
 * send hands each Intent straight to onStartCommand and waits for the new request thread to block,
 * so requests queue in sending order. Static engine settings, preferences and storage folders
 * outlive a test, so setUp resets them.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;
import com.weldelix.videomaker.slideshow.MusicVideo.ui.VideoBBCreateProgress;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.Constants;
import unnamed.FfmpegCommands;
import unnamed.FileUtil;
import unnamed.PrefKeys;
import unnamed.PrefsUtil;
import unnamed.StoragePaths;

/** The render run by the requests the slideshow editor sends, its progress screen, and cancel. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * Holds the generated source media; JUnit deletes it after each test.
     */
    @Rule
    public final TemporaryFolder media = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built inside each test; send reads its threads, so it must be set first.
     */
    private VideoBBEngine engine;
    /**
     * Raised on every request so each onStartCommand call gets a new start id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // Static values outlive a test; the awaits take a false loading flag as the end of a run,
        // so every test starts from false.
        VideoBBApplication.setLoadingFlag(false);
        VideoBBEngine.keepVideoMusic = true;
        // Default size; tests that need a smaller output overwrite both values before sending.
        VideoBBEngine.outputWidth = VideoBBEngine.outputHeight = 480;
        // As the editor leaves them: an empty work folder with its stage folders.
        FileUtil.deleteRecursively(new File(StoragePaths.workDir));
        // output() asserts exactly one made video, so files left by earlier tests are cleared.
        FileUtil.clearDirectory(new File(StoragePaths.outputDir));
        // stageTwoDir is workDir itself and gets made here as a parent of the stage folders.
        for (String dir : new String[]{StoragePaths.outputDir, StoragePaths.stageOneDir, StoragePaths.stageThreeDir})
            new File(dir).mkdirs();
    }

    private static byte[] run(String... cmd) throws Exception {
        // stderr goes to the test log; stdout is read in full before waitFor so a filled pipe
        // cannot stall the process, and any nonzero exit fails the test.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
        }
        assertEquals(0, p.waitFor());
        return out.toByteArray();
    }

    private File make(String name, String... args) throws Exception {
        // -v error keeps ffmpeg quiet and -y answers its overwrite prompt in advance.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        // The output path goes last, after the caller's input and encoding options.
        cmd.add(new File(media.getRoot(), name).getPath());
        run(cmd.toArray(new String[0]));
        return new File(media.getRoot(), name);
    }

    private static String probe(File f, String entries) throws Exception {
        // csv=p=0 drops section names and line breaks become spaces: a 160x160 video with audio
        // gives video,160,160 audio.
        return new String(run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", f.getPath()))
                .trim().replace('\n', ' ');
    }

    /** Sends a request the way the editor does and hands it to the engine. */
    private void send(Bundle args) throws Exception {
        // Robolectric only records the started Intent; the test fetches it back and calls
        // onStartCommand itself.
        app.startService(new Intent(app, VideoBBEngine.class).putExtras(args));
        // Counted first so a thread added by this request can be found at that index.
        int threads = engine.getThreads().size();
        engine.onStartCommand(shadowOf(app).getNextStartedService(), 0, ++startId);
        // As on a device, a request's thread has queued its command before the next request comes.
        if (engine.getThreads().size() > threads) {
            Thread t = engine.getThreads().get(threads);
            // NEW or RUNNABLE means the thread has not yet blocked, waited or ended; it is polled
            // every 2 ms.
            while (t.getState() == Thread.State.NEW || t.getState() == Thread.State.RUNNABLE)
                Thread.sleep(2);
        }
    }

    private void send(ArrayList<String> cur, ArrayList<String> next) throws Exception {
        Bundle args = new Bundle();
        args.putStringArrayList(VideoBBEngine.currentCommandExtra, cur);
        // next may be null, as the single-command requests below pass.
        args.putStringArrayList(VideoBBEngine.nextCommandExtra, next);
        send(args);
    }

    // Commands run on other threads; their results arrive through the main looper.
    private static void await(Callable<Boolean> done) throws Exception {
        // At most 2000 rounds of 20 ms, about 40 s; each round runs what the engine posted to the
        // main looper, so the screen and the flag update.
        for (int i = 0; i < 2000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle so results posted during the last round run before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    private File output() {
        // Only names starting with Constants.BASE_PREFIX count.
        File[] outs = new File(StoragePaths.outputDir).listFiles((dir, name) -> name.startsWith(Constants.BASE_PREFIX));
        assertEquals(1, outs.length);
        return outs[0];
    }

    /**
     * A full render of two timeline items with an effect clip, a cover frame, a logo and looped
     * music: 6 s of photos plus 2 s of video must give 8 s at 160x160 with one audio stream.
     */
    @Test
    public void rendersPhotosVideoEffectFrameLogoAndMusic() throws Exception {
        // Sources of three shapes, 4:3, 1:2 and 16:9, all of which must fit the square output.
        File[] photos = {make("p1.jpg", "-f", "lavfi", "-i", "testsrc=s=320x240", "-frames:v", "1"),
                make("p2.png", "-f", "lavfi", "-i", "color=red:s=200x400", "-frames:v", "1"),
                make("p3.jpg", "-f", "lavfi", "-i", "color=blue:s=640x360", "-frames:v", "1")};
        // Two lavfi inputs give the clip both a picture and a sine audio track, and -t 3 limits it
        // to 3 s.
        File video = make("v.mp4", "-f", "lavfi", "-i", "testsrc2=s=320x180", "-f", "lavfi", "-i", "sine", "-t", "3",
                "-pix_fmt", "yuv420p");
        File music = make("m.mp3", "-f", "lavfi", "-i", "sine=f=660", "-t", "3");
        File effect = make("fx.mp4", "-f", "lavfi", "-i", "testsrc2=s=160x120", "-t", "3", "-pix_fmt", "yuv420p");
        // A half-transparent rgba picture, stored below as the frame.
        File cover = make("cover.png", "-f", "lavfi", "-i", "color=yellow@0.3:s=160x160,format=rgba", "-frames:v", "1");
        File logo = make("logo.png", "-f", "lavfi", "-i", "color=green:s=32x16", "-frames:v", "1");
        // A small output size keeps the test quick.
        int w = VideoBBEngine.outputWidth = 160, h = VideoBBEngine.outputHeight = 160;
        // stage3/merged: merged_temp.mp4 is the 3 s transcode and merged.mp4 the three copies
        // joined.
        String merged = StoragePaths.stageThreeDir + PrefKeys.MERGED_NAME_BASE;
        String mergedTemp = merged + PrefKeys.TEMP_VIDEO_SUFFIX;
        // Points the engine at the effect clip made below, the cover as frame and the logo placed
        // at 20, 20.
        PrefsUtil.put(VideoBBEngine.effectPrefKey, merged + PrefKeys.FORMAT_MP4);
        PrefsUtil.put(VideoBBEngine.framePrefKey, cover.getPath());
        PrefsUtil.put(VideoBBEngine.logoPrefKey, logo.getPath());
        PrefsUtil.putInt(VideoBBEngine.logoXPrefKey, 20);
        PrefsUtil.putInt(VideoBBEngine.logoYPrefKey, 20);

        engine = Robolectric.buildService(VideoBBEngine.class).create().get();
        // The progress screen starts before any request so its arc and button can be watched.
        VideoBBCreateProgress screen = Robolectric.buildActivity(VideoBBCreateProgress.class).setup().get();
        // Timeline of 8 s: the effect clip of 3 s is made three times as long.
        send(FfmpegCommands.buildVideoTranscode(effect.getPath(), mergedTemp, w, h, 160, 120, -1f, 30, 1843200, 0,
                3000, false), FfmpegCommands.buildMerge(new String[]{mergedTemp, mergedTemp, mergedTemp},
                merged + PrefKeys.FORMAT_MP4, true));
        // Music of 3 s, repeated three times.
        String list = StoragePaths.stageThreeDir + PrefKeys.AUDIO_LIST_NAME;
        // stage3/loop_m.mp3, the output of the audio concat below, also passed as audioPathExtra.
        String loop = StoragePaths.stageThreeDir + PrefKeys.LOOP_PREFIX + music.getName();
        // Three lines of the form file '<path>' give 3 x 3 s = 9 s of music, enough for the 8000
        // ms total.
        FileUtil.writeRepeatedLine(list, PrefKeys.CONCAT_LINE_START + music.getPath() + '\'', 3);
        Bundle audio = new Bundle();
        audio.putStringArrayList(VideoBBEngine.currentCommandExtra, FfmpegCommands.buildAudioConcat(list, loop));
        audio.putString(VideoBBEngine.audioPathExtra, loop);
        // Timeline length in milliseconds: 6000 for the photos plus 2000 for the video.
        audio.putInt(VideoBBEngine.totalDurationExtra, 8000);
        audio.putBoolean(VideoBBEngine.hasAudioExtra, true);
        send(audio);
        // Timeline item 1: the video from 0.5 s for 2 s.
        send(FfmpegCommands.buildVideoTranscode(video.getPath(), StoragePaths.stageTwoDir + PrefKeys.SEGMENT_NAME_PREFIX
                + 1 + PrefKeys.TEMP_VIDEO_SUFFIX, w, h, 320, 180, -1f, 30, 1843200, 500, 2000, false), null);
        // Timeline item 0: three photos of 2 s, each scaled, the last once more, then made a clip.
        File frames = new File(StoragePaths.stageOneDir, PrefKeys.FRAME_DIR_PREFIX + 0);
        // stage1/frames0 must exist before the scale commands write into it.
        frames.mkdirs();
        // i runs 0 to 3 over photos 0, 1, 2, 2, writing img1.png to img4.png; Math.min repeats the
        // last photo.
        for (int i = 0; i <= photos.length; i++)
            send(FfmpegCommands.buildImageScale(photos[Math.min(i, photos.length - 1)].getPath(), frames
                    + PrefKeys.FRAME_SEPARATOR + (i + 1) + PrefKeys.FRAME_EXTENSION, w, h, 0, 0, 0f), null);
        // The images go to seg0 plus outputExtension, then get re-encoded to seg0_temp.mp4 like
        // the other segments.
        String seg0 = StoragePaths.stageTwoDir + PrefKeys.SEGMENT_NAME_PREFIX + 0;
        send(FfmpegCommands.buildImagesToVideo(frames.getAbsolutePath(), PrefKeys.FRAME_SEPARATOR, 2,
                seg0 + VideoBBEngine.outputExtension, 2457600, 6), FfmpegCommands.buildReencode(seg0
                + VideoBBEngine.outputExtension, seg0 + PrefKeys.TEMP_VIDEO_SUFFIX, 30, 1843200));

        final ArcProgress arc = (ArcProgress) screen.findViewById(R.id.arc_video_progress);
        final String step = app.getString(R.string.transcode_step);
        // An array so the lambda can set it; the step text is replaced once the run ends, so it
        // must be caught while polling.
        final boolean[] stepShown = {false};
        await(() -> {
            // bottomText is a private field of ArcProgress and is read by reflection, as is
            // progress below.
            String text = ReflectionHelpers.getField(arc, "bottomText");
            stepShown[0] |= text != null && text.startsWith(step);
            return !VideoBBApplication.getLoadingFlag();
        });
        assertTrue(stepShown[0]);
        assertEquals(100, (int) ReflectionHelpers.getField(arc, "progress"));
        assertEquals(app.getString(R.string.transcode_done),
                ((Button) screen.findViewById(R.id.btn_cancel_transcode)).getText().toString());
        // The engine has stopped itself once the run ended.
        assertEquals(VideoBBEngine.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        File out = output();
        // 8 s, allowing 0.3 s either way.
        assertEquals(8.0, Double.parseDouble(probe(out, "format=duration")), 0.3);
        assertEquals("video,160,160 audio", probe(out, "stream=codec_type,width,height"));
    }

    /**
     * Each segment takes a later 0.4 s slice of a brightening clip; as text, seg10 sorts before
     * seg2, so only numeric order keeps the brightness rising.
     */
    @Test
    public void joinsElevenSegmentsInTimelineOrder() throws Exception {
        // A clip that grows brighter with time, cut into 11 timeline videos of 0.4 s.
        File ramp = make("ramp.mp4", "-f", "lavfi", "-i", "color=black:s=64x64:r=10,geq=lum='N*5':cb=128:cr=128",
                "-t", "4.4", "-pix_fmt", "yuv420p");
        // The same as the ramp's own 64x64 size.
        VideoBBEngine.outputWidth = VideoBBEngine.outputHeight = 64;
        engine = Robolectric.buildService(VideoBBEngine.class).create().get();
        // Segment i starts at 400 * i ms, so seg10 starts at 4000 ms and covers the last 0.4 s of
        // the 4.4 s clip.
        for (int i = 0; i < 11; i++)
            send(FfmpegCommands.buildVideoTranscode(ramp.getPath(), StoragePaths.stageTwoDir
                    + PrefKeys.SEGMENT_NAME_PREFIX + i + PrefKeys.TEMP_VIDEO_SUFFIX, 64, 64, 64, 64, -1f, 30, 200000,
                    400 * i, 400, false), null);
        await(() -> !VideoBBApplication.getLoadingFlag());

        // Scaling each frame to one gray pixel gives one byte of brightness per frame.
        byte[] light = run("ffmpeg", "-v", "error", "-i", output().getPath(), "-vf", "scale=1:1,format=gray",
                "-f", "rawvideo", "-");
        // 11 x 0.4 s = 4.4 s at 30 fps is 132 frames, allowing 6 either way.
        assertEquals(132, light.length, 6);
        // Bytes are read unsigned; a drop of more than 3 means a later segment came before an
        // earlier one.
        for (int i = 1; i < light.length; i++)
            assertTrue("frame " + i, (light[i] & 0xff) >= (light[i - 1] & 0xff) - 3);
    }

    /**
     * A command with a missing input must stop the engine exactly once and let the request's
     * thread end.
     */
    @Test
    public void failedCommandEndsTheRunOnceAndItsThread() throws Exception {
        engine = Robolectric.buildService(VideoBBEngine.class).create().get();
        // ffmpeg fails because none.mp4 does not exist in the media folder.
        send(new ArrayList<>(Arrays.asList("ffmpeg", "-i", media.getRoot() + "/none.mp4", "out.mp4")), null);
        // The first request, so its thread sits at index 0.
        Thread request = engine.getThreads().get(0);
        // The serial executor runs this after the failed task has posted its result.
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        // Allows up to 20 s for the failed task to finish.
        assertTrue(drained.await(20, TimeUnit.SECONDS));
        // Runs the result the failed task posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(VideoBBEngine.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // No second stop: the failure ended the run exactly once.
        assertNull(shadowOf(app).getNextStoppedService());
        // Waits up to 2 s for the thread to end.
        request.join(2000);
        assertFalse(request.isAlive());
    }

    @Test
    public void cancelStopsTheEngineAndCleansUp() throws Exception {
        // The controller is kept so the service can be destroyed at the end.
        ServiceController<VideoBBEngine> service = Robolectric.buildService(VideoBBEngine.class).create();
        String[] keys = {VideoBBEngine.effectPrefKey, VideoBBEngine.framePrefKey, VideoBBEngine.logoPrefKey};
        // Non-empty values that cancel must clear.
        for (String key : keys)
            PrefsUtil.put(key, "x");
        // Created beforehand so the check below shows that cancel deleted it.
        new File(StoragePaths.tempDir).mkdirs();
        VideoBBCreateProgress screen = Robolectric.buildActivity(VideoBBCreateProgress.class).setup().get();

        // Cancel is pressed before any request has run.
        screen.findViewById(R.id.btn_cancel_transcode).performClick();
        assertEquals(VideoBBEngine.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        for (String key : keys)
            assertEquals("", PrefsUtil.getString(key, ""));
        assertFalse(new File(StoragePaths.tempDir).exists());
        assertTrue(screen.isFinishing());
        // Ends the lifecycle of the service created above.
        service.destroy();
    }
}
