/*
 * Walks the app screen by screen, as a Robolectric test with native graphics so that views really
 * draw into bitmaps. Each pass names the current activity, lets the main looper run and saves a
 * PNG of its decor view. It then polls the activity's started-intent queue until a next screen
 * appears, and builds that screen from the intent. The walk ends when a screen starts nothing
 * within the polling window or after the tenth screen.
 */
package com.fenlenia.lsplat.bitvision;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fenlenia.lsplat.bitvision.ui.activity.LoadingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Run"); not part of the test run. Starts the app from its launcher,
 * lets time pass, follows each screen that opens, prints its name and saves a screenshot of it
 * in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The bound of 10 ends the walk even if the screens keep starting one another in a cycle.
        for (int screen = 1; activity != null && screen <= 10; screen++) {
            String name = activity.getClass().getSimpleName();
            System.out.println("Screen " + screen + ": " + name);
            // Letting 100 ms of looper time pass runs posted layout and drawing work before the
            // screenshot is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shot(activity, new File(dir, screen + "-" + name + ".png"));
            Intent next = null;
            // Polls up to 100 times with 100 ms of idle each, so a screen gets up to 10 s of
            // simulated time to start its successor before it counts as the last.
            for (int t = 0; t < 100 && next == null; t++) {
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
            }
            // The intent itself is passed to buildActivity so the next screen receives the extras
            // its caller packed, and the class comes from the intent's component name.
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void shot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size as laid out by setup(), and ARGB_8888 keeps full
        // colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot " + file);
    }
}
