/*
 * Card for an app entry: it reads two fields beyond the base card from JSON, adds them to the
 * ContentValues row, and fills the card view with name, title, overview and category. Tapping the
 * entry label opens DetailActivity with the card's AndroidUrl passed under the "url" extra.
 */
package com.elravan.chuanqing.v2.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCard extends BaseCard {
    public String AndroidUrl;
    public String category;

    @Override
    public void loadContentView(MainActivity activity) {
        // super.loadContentView must run first because it assigns mContext, which the typeface
        // calls below use, and it wires the like and share buttons.
        super.loadContentView(activity);

        ImageView image_card_type = (ImageView) view.findViewById(R.id.image_card_type);
        image_card_type.setImageResource(R.drawable.card_type_app_bg);

        TextView card_name = (TextView) view.findViewById(R.id.card_name);
        Utils.applyTypeFace1(mContext, card_name);
        card_name.setText(cardName);

        TextView item_title = (TextView) view.findViewById(R.id.item_title);
        Utils.applyTypeFace2(mContext, item_title);
        item_title.setText(title);

        TextView item_detail = (TextView) view.findViewById(R.id.item_detail);
        Utils.applyTypeFace2(mContext, item_detail);
        item_detail.setText(overview);

        TextView item_category = (TextView) view.findViewById(R.id.item_category);
        Utils.applyTypeFace2(mContext, item_category);
        item_category.setText(category);

        TextView item_entry = (TextView) view.findViewById(R.id.item_entry);
        item_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("url", AndroidUrl);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public String getCardLogoUrl() {
        // The base imgUrl doubles as the logo for this card type.
        return imgUrl;
    }

    @Override
    public boolean parse(JSONObject jsonCard) throws JSONException {
        // Both added keys are required: a missing "AndroidUrl" or "category" throws JSONException
        // after the base fields are already set.
        super.parse(jsonCard);
        AndroidUrl = jsonCard.getString("AndroidUrl");
        category = jsonCard.getString("category");
        return true;
    }

    @Override
    public ContentValues toValues() {
        // Extends the base row with the two app fields, so the stored row carries ten keys.
        ContentValues result = super.toValues();
        result.put("AndroidUrl", AndroidUrl);
        result.put("category", category);
        return result;
    }

    public void makeRoundCornerImage(ImageView view, Bitmap loadedImage) {
        // Same rounding as the about screen, but with the app_logo_corner_radius dimension.
        view.setImageBitmap(Utils.createRoundCornerImage(loadedImage, view.getContext().getResources()
                .getDimensionPixelSize(R.dimen.app_logo_corner_radius)));
    }
}
