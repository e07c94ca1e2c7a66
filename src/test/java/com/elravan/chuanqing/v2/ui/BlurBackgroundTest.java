/*
 * Checks that MainActivity's background image view shows a blurred, darkened copy of the current
 * page's image, and that it changes when the pager moves, with issue data from the stub server.
 * awaitBackground steps the main looper until a new bitmap is shown. measure reduces that bitmap
 * to mean channel values and the largest horizontal blue jump, which the assertions compare with
 * the known source colours. A second test calls toRoundCorner directly on a plain bitmap.
 */
package com.elravan.chuanqing.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.elravan.chuanqing.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurBackgroundTest {

    /** Idles until the background shows a bitmap other than previous. */
    private static Bitmap awaitBackground(ImageView background, Bitmap previous) throws Exception {
        // Each round gives 600 ms of looper time and 50 ms of real sleep, so work done off the
        // main thread has real time to finish; after 100 rounds the wait gives up.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            if (background.getDrawable() instanceof BitmapDrawable) {
                Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
                // This is an identity comparison, because a refresh puts in a new Bitmap object;
                // passing null accepts the first bitmap shown.
                if (shown != previous) {
                    return shown;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("background not refreshed");
    }

    /** {mean red, mean green, mean blue, largest step between neighbouring pixels}. */
    private static int[] measure(Bitmap bitmap) {
        long[] sum = new long[3];
        int step = 0;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bitmap.getPixel(x, y);
                sum[0] += Color.red(c);
                sum[1] += Color.green(c);
                sum[2] += Color.blue(c);
                if (x > 0) {
                    // Only the blue channel of horizontal neighbours is compared; a sharp edge of
                    // the blue circle would jump by nearly its full blue value, while a blurred
                    // edge stays within a few levels.
                    step = Math.max(step, Math.abs(Color.blue(c) - Color.blue(bitmap.getPixel(x - 1, y))));
                }
            }
        }
        // The sums are long so that many pixels cannot overflow them; integer division truncates
        // each mean.
        return new int[] {(int) (sum[0] / (w * h)), (int) (sum[1] / (w * h)), (int) (sum[2] / (w * h)), step};
    }

    @Test
    public void backgroundIsBlurredDarkenedCurrentImageAndFollowsSwipe() throws Exception {
        StubServer server = StubServer.start(0, new File("stubs/server"));
        try {
            System.setProperty("chuanqing.server", server.url());
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            ViewPager pager = DetailAndLoadingTest.awaitPages(main, 7);
            ImageView background = (ImageView) main.findViewById(R.id.background);

            // Cover page: cover1.png is a flat #c0504d.
            int[] cover = measure(awaitBackground(background, null));
            // A mean red below the source's 0xc0 shows darkening, and red staying above green and
            // blue shows the cover's hue survives.
            assertTrue(cover[0] < 0xc0 && cover[0] > cover[1] && cover[0] > cover[2]);

            // Image card (page 2 after the discount card): a #4bacc6 circle on transparency,
            // whose hard edge the blur smooths away.
            pager.setCurrentItem(2, false);
            // The cover's bitmap is taken first, so awaitBackground waits for the new page's
            // bitmap instead of returning the old one.
            Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
            int[] image = measure(awaitBackground(background, shown));
            assertTrue(image[2] < 0xc6 && image[2] > image[0]);
            // A largest blue step of 2 or less means the circle's hard edge was smoothed.
            assertTrue("hard edge left: " + image[3], image[3] <= 2);
            controller.destroy();
        } finally {
            server.stop();
        }
    }

    @Test
    public void toRoundCornerClearsCornersAndKeepsCentre() {
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xff3366cc);
        // The activity is built but not set up; toRoundCorner is called on a 40x30 opaque bitmap
        // with radius 10.
        Bitmap round = Robolectric.buildActivity(MainActivity.class).get().toRoundCorner(source, 10);
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(0, Color.alpha(round.getPixel(39, 0)));
        assertEquals(0, Color.alpha(round.getPixel(0, 29)));
        assertEquals(0, Color.alpha(round.getPixel(39, 29)));
        // The corners are fully transparent, while the centre keeps the exact source colour, alpha
        // included.
        assertEquals(0xff3366cc, round.getPixel(20, 15));
    }
}
