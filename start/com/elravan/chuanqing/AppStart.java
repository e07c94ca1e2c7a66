/*
 * Drives the app from SplashActivity through each activity it starts, in two launches against the
 * stub server, and records every screen. start builds each activity and lets show wait, print and
 * capture it. It then idles the main looper in 100 ms steps until a started intent appears, at
 * most 30 times. The chain ends when none comes. mShot keeps counting across both launches, so the
 * PNG names sort in the order the screens were shown.
 */
package com.elravan.chuanqing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravan.chuanqing.v2.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/**
 * The start: Robolectric stands in for Android and launches the manifest's launcher twice
 * against the server stand-in, doing the host's part only: it starts each Activity the app
 * starts, prints the texts each screen shows and writes a PNG of it to target/start/.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Output folder; start creates it before the first picture.
     */
    private final File mOut = new File("target/start");
    private int mShot = 0;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0, new File("stubs/server"));
        System.setProperty("chuanqing.server", server.url());
        mOut.mkdirs();
        try {
            // Both launches run in one test, so state the app keeps from the first launch, such as
            // preferences, is still there in the second.
            for (int launch = 1; launch <= 2; launch++) {
                System.out.println("=== launch " + launch + " ===");
                Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
                while (activity != null) {
                    show(activity);
                    Intent next = null;
                    // Waits up to 30 × 100 ms = 3 s of looper time for the screen to start another
                    // activity.
                    for (int i = 0; i < 30 && next == null; i++) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                        next = shadowOf(activity).getNextStartedActivity();
                    }
                    // Builds the started activity from its class name together with the started
                    // intent, so its extras reach it. Only the first intent started is followed.
                    activity = next == null ? null : Robolectric.buildActivity(Class.forName(
                            next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                }
            }
        } finally {
            server.stop();
        }
    }

    private void show(Activity activity) throws Exception {
        // Gives the screen's own threads (fetches, images) time to finish before it is shown.
        for (int i = 0; i < 20; i++) {
            // The real sleep lets background threads run, while idleFor advances the main looper's
            // clock and runs posted tasks. Twenty rounds give about 2 s.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("--- " + activity.getClass().getSimpleName() + " ---");
        printTexts(root);
        // Takes the decor view's laid-out size; native graphics mode makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third screen, a MainActivity, is saved as "03-MainActivity.png".
        File file = new File(mOut, String.format("%02d-%s.png", ++mShot, activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("(picture: " + file + ")");
    }

    private void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
