/*
 * Keeps the camera open only while the activity is resumed and its preview surface exists:
 * whichever of surfaceCreated and onResume comes last opens it, and onPause closes it. Frames are
 * taken one at a time through a one-shot preview callback. Each frame is decoded on its own
 * DecodeThread, and when it holds no code the UI thread asks for the next frame, so at most one
 * decode runs at once. The first decoded text starts QRResultActivity with it under
 * "extra_qr_result" and closes this screen.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elravan.chuanqing.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a QR code or barcode: shows the camera preview and decodes its frames one at a time; the
 * first decoded text is handed to QRResultActivity.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private String TAG = CaptureActivity.class.getSimpleName();

    Camera mCamera = null;
    DecodeThread mDecodeThread = null;
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Set by the surface callbacks; onResume opens the camera only when the surface is already
     * there, otherwise surfaceCreated does it.
     */
    private boolean mHasSurface = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHasSurface) {
            initCamera();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        initCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    private void initCamera() {
        // Both onResume and surfaceCreated can call this, so a camera that is already open is
        // kept.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
            requestPreviewFrame();
        } catch (Exception e) {
            Log.e(TAG, "initCamera failed", e);
            // A failure at any step, e.g. the camera in use by another app, releases whatever was
            // opened and leaves mCamera null.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The pending one-shot callback is cleared before the preview stops and the camera is
            // released.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void requestPreviewFrame() {
        if (mCamera != null) {
            // One-shot: the camera delivers a single frame and then drops the callback, so each
            // further frame must be requested again.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame is in the default NV21 preview format, whose first width x height bytes are
        // the luminance plane that DecodeThread reads.
        Camera.Size size = camera.getParameters().getPreviewSize();
        mDecodeThread = new DecodeThread(data, size.width, size.height);
        mDecodeThread.start();
    }

    private void handleResult(String text) {
        Log.d(TAG, String.format("handleResult:%s", text));
        Intent intent = new Intent(this, QRResultActivity.class);
        intent.putExtra("extra_qr_result", text);
        startActivity(intent);
        // finish removes this screen, and its onPause then closes the camera.
        finish();
    }

    /**
     * Decodes one NV21 preview frame from its luminance plane, then reports the text on the UI
     * thread, or asks the camera for the next frame when the frame holds no code.
     */
    class DecodeThread extends Thread {
        private String TAG = DecodeThread.class.getSimpleName();

        private byte[] mData;
        private int mWidth;
        private int mHeight;

        DecodeThread(byte[] data, int width, int height) {
            mData = data;
            mWidth = width;
            mHeight = height;
        }

        public void run() {
            Result result = null;
            try {
                // The crop is the whole frame (left 0, top 0, full width and height), not
                // mirrored; e.g. a 640x480 frame reads its first 307200 bytes.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(mData, mWidth, mHeight,
                        0, 0, mWidth, mHeight, false);
                // When the frame holds no readable code, decode throws a ReaderException and
                // result stays null.
                result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                Log.d(TAG, "no code in frame");
            }
            final String text = result == null ? null : result.getText();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (text != null) {
                        handleResult(text);
                    } else {
                        // After onPause mCamera is null, so this does nothing and the frame loop
                        // ends.
                        requestPreviewFrame();
                    }
                }
            });
        }
    }
}
