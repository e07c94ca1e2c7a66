/*
 * Opens AboutActivity under Robolectric with native graphics so the logo bitmap has real pixels,
 * then checks that the logo is rounded and that the version, sign and corporation texts are shown.
 */
package com.elravan.chuanqing.v2.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravan.chuanqing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsRoundedLogoVersionSignAndCorporation() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Bitmap logo = ((BitmapDrawable) ((ImageView) about.findViewById(R.id.logo)).getDrawable()).getBitmap();
        // The width serves for both axes, so the logo is taken to be square.
        int w = logo.getWidth();
        // Alpha, the top byte of each pixel, is 0 at two opposite corners and 0xff at the middle
        // of the top edge and at the centre, which is what a rounded crop gives.
        assertEquals(0, logo.getPixel(0, 0) >>> 24);
        assertEquals(0, logo.getPixel(w - 1, w - 1) >>> 24);
        assertEquals(0xff, logo.getPixel(w / 2, 0) >>> 24);
        assertEquals(0xff, logo.getPixel(w / 2, w / 2) >>> 24);
        // The version text is expected to be exactly "V 1.0".
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals(about.getString(R.string.sign), ((TextView) about.findViewById(R.id.sign)).getText().toString());
        assertEquals(about.getString(R.string.corporation_name),
                ((TextView) about.findViewById(R.id.corporation)).getText().toString());
    }
}
