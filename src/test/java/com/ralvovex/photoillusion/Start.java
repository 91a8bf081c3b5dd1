/*
 * Launches PhotoActivity under Robolectric with the package's own launch intent, then renders its
 * first screen to a PNG. Device.setUp() runs before the activity is built, so whatever it
 * configures is in place when setup() creates, starts and resumes the activity. The window's decor
 * view is then measured, laid out and drawn at the display's pixel size into a bitmap, which is
 * written to target/start.png.
 */
package com.ralvovex.photoillusion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The start (README): PhotoActivity launched from the launcher intent, as the launcher would, and
 * its first screen drawn to target/start.png. Run with `mvn test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Device.setUp();
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("com.ralvovex.photoillusion")).setup().get();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the full display size; without measure and layout
        // the view keeps zero size and draws nothing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, display.widthPixels, display.heightPixels);
        // The bitmap matches the layout size, so the whole laid-out view fits on it.
        Bitmap picture = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream throws if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen drawn to target/start.png");
    }
}
