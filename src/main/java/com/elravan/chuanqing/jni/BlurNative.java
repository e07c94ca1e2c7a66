/*
 * Exposes two native blur entry points from the loaded "genius" library, one for a Bitmap and one
 * for a raw pixel array.
 */
package com.elravan.chuanqing.jni;

import android.graphics.Bitmap;

class BlurNative {
    static {
        System.loadLibrary("genius");
    }

    public static native void blurBitmap(Bitmap bitmap, int r);

    public static native void blurPixels(int[] pixels, int width, int height, int r);
}
