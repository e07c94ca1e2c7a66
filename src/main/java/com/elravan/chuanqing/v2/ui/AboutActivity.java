/*
 * Builds the about screen: the launcher icon is shown with rounded corners, the version label
 * reads "V " plus Utils.getVersion, and the signature and company texts get their typefaces.
 * loadHeader then sets up the shared header with a fixed background color, a back arrow that
 * finishes the activity through onClick, and the title text.
 */
package com.elravan.chuanqing.v2.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.util.Utils;

public class AboutActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_about);
        
        ImageView logo = (ImageView) findViewById(R.id.logo);
        // The corner radius comes from the about_logo_corner_radius dimension converted to pixels,
        // so it scales with screen density.
        makeRoundCornerImage(logo, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        
        TextView version = (TextView) findViewById(R.id.version);
        Utils.applyTypeFace2(this, version);
        // With a version of 1.2 the label reads "V 1.2".
        version.setText("V " + Utils.getVersion(this));
        
        TextView sign = (TextView) findViewById(R.id.sign);
        Utils.applyTypeFace1(this, sign);
        sign.setText(R.string.sign);
        
        TextView corporation = (TextView) findViewById(R.id.corporation);
        corporation.setText(R.string.corporation_name);
        Utils.applyTypeFace2(this, corporation);
        
        loadHeader();
        
        super.onCreate(savedInstanceState);
    }
    
    private void loadHeader() {
        View header = findViewById(R.id.header);
        header.setBackgroundColor(Color.parseColor("#eb5a5a"));
        
        ImageView imageLeft = (ImageView) findViewById(R.id.image_left);
        imageLeft.setVisibility(View.VISIBLE);
        imageLeft.setImageResource(R.drawable.btn_back_white);
        // The activity itself is the listener, and onClick matches the image_left id to close the
        // screen.
        imageLeft.setOnClickListener(this);
        
        TextView textTitle = (TextView) findViewById(R.id.text_middle);
        textTitle.setVisibility(View.VISIBLE);
        textTitle.setText(R.string.text_my_setting_about);
    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled; any other view id falls through with no effect.
        switch (v.getId()) {
        case R.id.image_left:
            finish();
            break;

        default:
            break;
        }
    }
    
    public void makeRoundCornerImage(ImageView view, Bitmap loadedImage) {
        view.setImageBitmap(Utils.createRoundCornerImage(
                loadedImage, 
                view.getContext().getResources().getDimensionPixelSize(R.dimen.about_logo_corner_radius)));
    }
}
