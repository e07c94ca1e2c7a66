/*
 * Builds a cover card on top of the base card layout. It fills the title and issue-number text,
 * each styled through Utils.applyTypeFace1. When activity.getRunningCount() is 1 or less, it shows
 * a topic label that opens TopicActivity. makeRoundImage crops a downloaded logo to the shape of a
 * bundled mask bitmap and puts the result into the given ImageView.
 */
package com.elravan.chuanqing.v2.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.util.Utils;

public class CoverCard extends BaseCard {
    public String author;
    public String logoUrl;
    public String publishNumber;
    public String title;
    public String topicTitle;

    public CoverCard() {
        this.type = CARD_TYPE_COVER;
    }

    public void loadContentView(final MainActivity activity) {
        super.loadContentView(activity);
        TextView tvTitle = (TextView) this.view.findViewById(R.id.item_title);
        Utils.applyTypeFace1(this.mContext, tvTitle);
        tvTitle.setText(this.title);
        TextView tvPublishNo = (TextView) this.view.findViewById(R.id.publish_number);
        Utils.applyTypeFace1(this.mContext, tvPublishNo);
        tvPublishNo.setText(this.publishNumber);
        // With a running count above one, the whole theme block is hidden and the method returns
        // before the label below gets text or a click handler.
        if (activity.getRunningCount() > 1) {
            this.view.findViewById(R.id.card_theme_layout).setVisibility(View.GONE);
            return;
        }
        TextView tvThemeName = (TextView) this.view.findViewById(R.id.text_card_theme_name);
        tvThemeName.setText(this.topicTitle);
        tvThemeName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CoverCard.this.mContext, TopicActivity.class);
                // The extras come from the activity's current CQActivity topic at click time, not
                // from this card's topicTitle field.
                intent.putExtra("topicId", activity.getCQActivity().topic.topicId);
                intent.putExtra("title", activity.getCQActivity().topic.title);
                activity.startActivity(intent);
            }
        });
    }

    public String getCardLogoUrl() {
        return this.logoUrl;
    }

    public void makeRoundImage(View view, Bitmap loadedImage) {
        Bitmap maskBitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.cover_card_logo_bg);
        // The logo is scaled to the mask's exact size, so both bitmaps line up pixel for pixel
        // when drawn at the origin.
        loadedImage = Utils.resizeImage(loadedImage, maskBitmap.getWidth(), maskBitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the logo drawn first only where the mask is opaque, scaled by the mask's
        // alpha. The draw order matters: the logo goes first with no paint, then the mask with
        // this paint.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(loadedImage, 0.0f, 0.0f, null);
        canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint);
        paint.setXfermode(null);
        ImageView imageView = (ImageView) view;
        imageView.setImageBitmap(result);
        // CENTER shows the bitmap unscaled, since it already has the mask's dimensions.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
    }
}
