// Stand-in for the qiujuer ImageBlurring native library, which is not served: blurs the bitmap in
// place in plain Java with a box blur run three times (close to a Gaussian), horizontally and
// vertically, over the ARGB channels.
package net.qiujuer.imageblurring.jni;

import android.graphics.Bitmap;

public class ImageBlur {
    private static final int PASSES = 3;

    public static void blurBitMap(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (radius < 1 || w == 0 || h == 0) {
            return;
        }
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, temp, h, w, radius, 1, w);
            boxBlur(temp, pixels, w, h, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    // Averages each line of `len` pixels (step `step`) over a window of 2 * radius + 1, clamping at
    // the edges; `lines` lines start `lineStep` apart.
    private static void boxBlur(int[] in, int[] out, int lines, int len, int radius, int step,
            int lineStep) {
        int r = Math.min(radius, len - 1);
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[start + Math.min(Math.max(i, 0), len - 1) * step];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[start + i * step] = (a / window) << 24 | (red / window) << 16
                        | (g / window) << 8 | (b / window);
                int cOut = in[start + Math.max(i - r, 0) * step];
                int cIn = in[start + Math.min(i + r + 1, len - 1) * step];
                a += (cIn >>> 24) - (cOut >>> 24);
                red += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                b += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }
}
