/*
 * Renders the launch screen under Robolectric's native graphics, with the local content server
 * serving the stub files, and saves the window's decor view as a PNG. The server starts first and
 * the activity is set up next. The main looper is then idled until the more-apps list arrives, and
 * its clock is advanced so the animations finish. Only after that is the view drawn into a bitmap,
 * which is written next to the test-classes folder.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.selnolor.entertaiment.ui.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the launch screen in Robolectric with the content server running, saved as
 * launch-screen.png in the build folder. Not part of the normal test run (the name matches no
 * test pattern); run it with: mvn -q test -Dtest=LaunchScreenStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreenStart {

    @Test
    public void start() throws Exception {
        // Started before the activity, so the fetch that setup begins has a server to reach.
        ContentServer.start(new File("stubs/content"));
        VideoBBLauchScreenActivityVideoBB launch = Robolectric.buildActivity(VideoBBLauchScreenActivityVideoBB.class).setup().get();
        // The more-apps reply and its icons arrive on other threads; the menu animations take 1.5 s.
        for (int i = 0; i < 100 && AppState.apps.isEmpty(); i++) {
            // Each round sleeps so worker threads can finish, then runs what they posted; up to
            // 100 rounds of 50 ms, about 5 s, ending early once the list fills, and the picture is
            // taken even if it never does.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 30 rounds of 100 ms move the clock 3 s, twice the 1.5 s of animation, with a real 50 ms
        // sleep each for icon replies.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View screen = launch.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The build folder: robolectric.properties lies in its test-classes folder.
        File out = new File(new File(getClass().getResource("/robolectric.properties").toURI()).getParentFile().getParentFile(), "launch-screen.png");
        try (FileOutputStream file = new FileOutputStream(out)) {
            // For PNG the quality argument has no effect, since the format is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("Launch screen picture: " + out.getAbsolutePath());
    }
}
