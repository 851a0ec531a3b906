/*
 * Builds ffmpeg argument lists for each render stage. Each list starts with "ffmpeg -y", then
 * inputs, filters and maps, and ends with the output path. Segment builders give every clip the
 * same codec, size, rate and first audio track, so buildMerge can join them. Later stages
 * (buildEffect, buildLogo, addAudio) take the merged video and copy or remix its sound.
 * VideoBBEngine.keepVideoMusic is read each time a list is built, so its value at build time
 * decides whether a video's own sound is kept.
 */
package unnamed;

import com.weldelix.videomaker.slideshow.MusicVideo.tool.VideoBBEngine;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * ffmpeg argument lists for LoadJNI, the first being the program name. Every timeline segment is
 * H.264 at the output size and frame rate, and its first audio track is the video's own sound
 * (when VideoBBEngine.keepVideoMusic is set and the video has one) or silence, so the concat
 * filter can join any segments; the stages after it copy that track.
 */
public class FfmpegCommands {
    /**
     * The lavfi null source is an endless stereo 44.1 kHz silent stream, so every list that maps
     * it also bounds the output with -t or -shortest.
     */
    private static final String SILENCE = "anullsrc=r=44100:cl=stereo";
    /**
     * The array ends with "-b:v" so that encode can append the bitrate number straight after it.
     */
    private static final String[] VIDEO = {"-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p",
            "-r", PrefKeys.DEFAULT_FRAME_RATE, "-b:v"};
    /**
     * Every re-encoded track gets the same AAC rate and channel count as SILENCE, so silent and
     * real tracks can be joined.
     */
    private static final String[] AUDIO = {"-c:a", "aac", "-ar", "44100", "-ac", "2"};
    private static final int BITRATE = Integer.parseInt(PrefKeys.DEFAULT_BITRATE);

    /**
     * Appends in place and returns the same list, so calls can be nested as add(add(list, a), b).
     */
    private static ArrayList<String> add(ArrayList<String> list, String... args) {
        list.addAll(Arrays.asList(args));
        return list;
    }

    private static ArrayList<String> cmd(String... args) {
        // "-y" makes ffmpeg replace an existing output file instead of stopping to ask.
        return add(new ArrayList<>(Arrays.asList("ffmpeg", "-y")), args);
    }

    private static ArrayList<String> encode(ArrayList<String> list, int bitrate) {
        // For example, a bitrate of 4000 ends the video options with "-b:v", "4000".
        return add(add(list, VIDEO), String.valueOf(bitrate));
    }

    /** Fits the picture into w x h, keeping its aspect, with black bars. */
    private static String fit(int w, int h) {
        // force_divisible_by=2 keeps both scaled sides even for yuv420p, and pad centres the
        // picture. setsar=1 gives every segment square pixels, which concat needs to match. For
        // example, 1920x1080 fitted to 720x720 scales to about 720x405 and gets bars above and
        // below.
        return "scale=" + w + ":" + h + ":force_original_aspect_ratio=decrease:force_divisible_by=2,pad="
                + w + ":" + h + ":(ow-iw)/2:(oh-ih)/2,setsar=1";
    }

    private static String seconds(int ms) {
        // Float division keeps fractions: 1500 gives "1.5" and 2000 gives "2.0".
        return String.valueOf(ms / 1000f);
    }

    /** Cuts duration ms from trimStart ms of a video, fitted to the output size, as a segment. */
    public static ArrayList<String> buildVideoTranscode(String in, String out, int outW, int outH, int srcW,
            int srcH, float rotation, int frameRate, int bitrate, int trimStart, int duration, boolean isNext) {
        // -ss and -t placed before the first -i seek and cut only the video input. The silence
        // becomes input 1, and apad pads any audio that ends before the picture.
        ArrayList<String> list = cmd("-ss", seconds(trimStart), "-t", seconds(duration), "-i", in, "-f", "lavfi",
                "-i", SILENCE, "-vf", fit(outW, outH), "-af", "apad", "-map", "0:v:0");
        // The "?" makes the map optional, so a video with no sound still encodes, and silence
        // becomes its first track.
        if (VideoBBEngine.keepVideoMusic)
            add(list, "-map", "0:a:0?");
        // The silence is always mapped, after any real sound so it never displaces it as track 0.
        // The output -t is needed because the silence never ends.
        add(list, "-map", "1:a", "-t", seconds(duration));
        return add(add(encode(list, bitrate), AUDIO), out);
    }

    /** Joins segments one after another with the concat filter. */
    public static ArrayList<String> buildMerge(String[] inputs, String out, boolean useDefaultTrim) {
        ArrayList<String> list = cmd();
        StringBuilder graph = new StringBuilder();
        for (int i = 0; i < inputs.length; i++) {
            add(list, "-i", inputs[i]);
            // For two inputs the graph reads
            // "[0:v:0][0:a:0][1:v:0][1:a:0]concat=n=2:v=1:a=1[v][a]". Every input must therefore
            // have at least one audio track.
            graph.append('[').append(i).append(":v:0][").append(i).append(":a:0]");
        }
        graph.append("concat=n=").append(inputs.length).append(":v=1:a=1[v][a]");
        add(list, "-filter_complex", graph.toString(), "-map", "[v]", "-map", "[a]");
        return add(add(encode(list, BITRATE), AUDIO), out);
    }

    public static ArrayList<String> buildConcat(String[] inputs, String out, boolean useDefaultTrim) {
        return buildMerge(inputs, out, useDefaultTrim);
    }

    /** Joins the audio files of a concat list ("file '<path>'" lines). */
    public static ArrayList<String> buildAudioConcat(String listFile, String outAudio) {
        // The concat demuxer reads the list file, "-safe 0" lets it accept absolute paths, and "-c
        // copy" joins without re-encoding, so the listed files must share one format.
        return cmd("-f", "concat", "-safe", "0", "-i", listFile, "-c", "copy", outAudio);
    }

    /** Writes a photo, turned by its EXIF rotation, as an image of the output size. */
    public static ArrayList<String> buildImageScale(String in, String out, int outW, int outH, int srcW, int srcH,
            float rotation) {
        // transpose=1 turns 90 degrees clockwise and transpose=2 counter-clockwise, and 180 is a
        // horizontal plus vertical flip. Any other angle, such as 0, adds no turn.
        String turn = rotation == 90 ? "transpose=1," : rotation == 180 ? "hflip,vflip,"
                : rotation == 270 ? "transpose=2," : "";
        // "-frames:v 1" writes exactly one picture.
        return cmd("-i", in, "-vf", turn + fit(outW, outH), "-frames:v", "1", out);
    }

    /** Shows the numbered images of framesDir delaySec each, totalSec in all, without sound. */
    public static ArrayList<String> buildImagesToVideo(String framesDir, String frameSeparator, int delaySec,
            String out, int bitrate, int totalSec) {
        // A rate of "1/" + delaySec shows each image delaySec seconds; with delaySec 3, ten images
        // span 30 s. The output -t cuts at totalSec, and -r from VIDEO repeats frames up to the
        // output rate. Image input has no sound, so buildMerge cannot take this output until
        // buildReencode adds a track.
        return add(encode(cmd("-framerate", "1/" + delaySec, "-i", framesDir + frameSeparator + "%d"
                + PrefKeys.FRAME_EXTENSION, "-t", String.valueOf(totalSec)), bitrate), out);
    }

    /** Re-encodes a video without sound as a segment with a silent track. */
    public static ArrayList<String> buildReencode(String in, String out, int frameRate, int bitrate) {
        // -shortest ends the output with the video, since the silent input is endless.
        ArrayList<String> list = cmd("-i", in, "-f", "lavfi", "-i", SILENCE, "-map", "0:v:0", "-map", "1:a",
                "-shortest");
        return add(add(encode(list, bitrate), AUDIO), out);
    }

    /** Blends the effect video, looped, over the picture in screen mode. */
    public static ArrayList<String> buildEffect(String in, String effectPath, String out) {
        // "-stream_loop -1" repeats the effect clip without end, and shortest=1 stops the blend
        // when the main video ends. The gbrp conversion makes screen mode act on RGB colour
        // channels.
        return overlay(cmd("-i", in, "-stream_loop", "-1", "-i", effectPath),
                "[0:v]format=gbrp[m];[1:v]format=gbrp[e];[m][e]blend=all_mode=screen:shortest=1", out);
    }

    /** Lays the frame image over the picture. */
    public static ArrayList<String> buildFrame(String in, String framePath, String out) {
        return buildLogo(in, framePath, out, 0, 0);
    }

    /** Lays the logo image over the picture at x, y. */
    public static ArrayList<String> buildLogo(String in, String logoPath, String out, int x, int y) {
        // The top-left corner of the image goes at x, y; buildFrame uses 0, 0.
        return overlay(cmd("-i", in, "-i", logoPath), "[0:v][1:v]overlay=" + x + ":" + y, out);
    }

    /** Runs the picture of input 0 through filter with input 1 and copies the sound. */
    private static ArrayList<String> overlay(ArrayList<String> list, String filter, String out) {
        // The filter's last output is left unlabelled so the format step can be chained onto it.
        // For example, "[0:v][1:v]overlay=10:20" becomes
        // "[0:v][1:v]overlay=10:20,format=yuv420p[v]". Input 0 must have sound, since "0:a" is
        // mapped without "?".
        add(list, "-filter_complex", filter + ",format=yuv420p[v]", "-map", "[v]", "-map", "0:a");
        return add(encode(list, BITRATE), "-c:a", "copy", out);
    }

    /** Puts the music under the video, cut to its length. */
    public static ArrayList<String> buildAddAudio(String videoIn, String audioPath, String out) {
        return addAudio(cmd("-i", videoIn, "-i", audioPath), out);
    }

    /** Puts durationSec of the music from start under the video. */
    public static ArrayList<String> buildAddAudioTrim(String videoIn, String audioPath, String out, int start,
            float durationSec) {
        String length = String.valueOf(durationSec);
        // The -ss and -t before the audio -i cut only the music: start 5 and 12.5 s take the music
        // from 5 s to 17.5 s. The second -t limits the output to the same length.
        return addAudio(cmd("-i", videoIn, "-ss", String.valueOf(start), "-t", length, "-i", audioPath), "-t",
                length, out);
    }

    /** The music replaces the video's track, or is mixed into it when keepVideoMusic is set. */
    private static ArrayList<String> addAudio(ArrayList<String> list, String... out) {
        // amix with duration=first lasts as long as the video's own sound, which must exist,
        // because "0:a" has no "?". Otherwise the music track alone replaces the video's sound.
        if (VideoBBEngine.keepVideoMusic)
            add(list, "-filter_complex", "[0:a][1:a]amix=inputs=2:duration=first[a]", "-map", "0:v", "-map", "[a]");
        else
            add(list, "-map", "0:v", "-map", "1:a");
        // The picture is copied unchanged, -shortest stops at the shorter of picture and sound,
        // and the sound is re-encoded to AAC. out is either just the path or "-t", length, path.
        return add(add(add(list, "-c:v", "copy", "-shortest"), AUDIO), out);
    }
}
