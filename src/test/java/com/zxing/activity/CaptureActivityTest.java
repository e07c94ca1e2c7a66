/*
 * Tests the QR scanner screen under Robolectric by feeding it camera frames built in the test.
 * scanner brings the preview surface up, so the camera starts previewing. feed builds one frame
 * and passes it to the preview callback. It then waits for the decode thread, runs the main looper
 * and returns whatever activity the scanner started. The first test goes from the main screen's
 * left button to the scanner. There it reads a link, which QRResultActivity shows in its WebView,
 * then goes back and reads plain text, which appears in a TextView. The second test checks that a
 * frame with no code keeps the scanner running.
 */
package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.v2.ui.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // MainActivity draws its card images
public class CaptureActivityTest {

    /** Starts the scanner and does Android's part: the preview surface comes up. */
    private static CaptureActivity scanner(Intent intent) {
        // setup runs the lifecycle to resumed, but Robolectric never creates the surface, so the
        // loop calls surfaceCreated on each registered callback.
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        // Previewing shows that the scanner opened its camera once the surface came up.
        assertTrue(shadowOf(scan.mCamera).isPreviewing());
        return scan;
    }

    /** Hands the camera's next preview frame, an NV21 frame holding text as a QR code (none for null). */
    private static Intent feed(CaptureActivity scan, String text) throws Exception {
        // The frame uses the preview size the scanner configured, so the buffer length matches
        // what a real frame would have.
        Camera.Size size = scan.mCamera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the size,
        // so w*h*3/2 bytes. For 640x480 that is 307200 + 153600 = 460800.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Luma 255 is white and chroma 128 is neutral, so a frame with no code is plain white.
        Arrays.fill(nv21, 0, w * h, (byte) 255);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    if (code.get(x, y)) {
                        // Dark modules get luma 0, with the 240x240 code centred. For 640x480 the
                        // offsets are (480-240)/2 = 120 rows and (640-240)/2 = 200 columns. The
                        // preview must be at least 240 pixels in each dimension.
                        nv21[(y + (h - 240) / 2) * w + x + (w - 240) / 2] = 0;
                    }
                }
            }
        }
        // Delivers the frame to the camera's preview callback, as a captured frame would be.
        shadowOf(scan.mCamera).invokePreviewCallback(nv21);
        // A one-shot preview callback is spent by the frame it gets.
        scan.mCamera.setOneShotPreviewCallback(null);
        // join returns only once the scanner's decode thread has ended.
        scan.mDecodeThread.join();
        // Idling the main looper delivers whatever the decode posted back, such as the started
        // result screen.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the frame started no activity.
        return shadowOf(scan).getNextStartedActivity();
    }

    @Test
    public void leftButtonScansLinkThenTextAndBackReturnsToScanner() throws Exception {
        StubServer server = StubServer.start(0, new File("stubs/server"));
        System.setProperty("chuanqing.server", server.url());
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            main.findViewById(R.id.image_left).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(CaptureActivity.class.getName(), open.getComponent().getClassName());

            CaptureActivity scan = scanner(open);
            // A link result finishes the scanner and hands over an intent for QRResultActivity.
            Intent result = feed(scan, "http://localhost/qr/card?id=7");
            assertTrue(scan.isFinishing());
            ActivityController<QRResultActivity> pageController = Robolectric.buildActivity(QRResultActivity.class, result).setup();
            QRResultActivity page = pageController.get();
            WebView web = (WebView) page.findViewById(R.id.webView);
            assertEquals("http://localhost/qr/card?id=7", shadowOf(web).getLastLoadedUrl());
            // A pause keeps the page to come back to; leaving the screen releases it.
            pageController.pause().resume();
            assertFalse(shadowOf(web).wasDestroyCalled());

            // The result page's left image finishes it and starts the scanner again; that intent
            // feeds the next scanner() call.
            page.findViewById(R.id.image_left).performClick();
            assertTrue(page.isFinishing());
            pageController.pause().stop().destroy();
            assertTrue(shadowOf(web).wasDestroyCalled());
            scan = scanner(shadowOf(page).getNextStartedActivity());
            page = Robolectric.buildActivity(QRResultActivity.class, feed(scan, "Chuanqing card 7")).setup().get();
            assertEquals("Chuanqing card 7", ((TextView) page.findViewById(R.id.text_result)).getText().toString());
            controller.destroy();
        } finally {
            server.stop();
        }
    }

    @Test
    public void frameWithNoCodeKeepsScanningForTheNextFrame() throws Exception {
        CaptureActivity scan = scanner(null);
        // A blank frame starts nothing, and the scanner keeps previewing for the next frame.
        assertNull(feed(scan, null));
        assertFalse(scan.isFinishing());
        assertTrue(shadowOf(scan.mCamera).isPreviewing());

        Intent result = feed(scan, "next frame");
        // The decoded text travels in the "extra_qr_result" extra.
        assertEquals("next frame", result.getStringExtra("extra_qr_result"));
    }
}
