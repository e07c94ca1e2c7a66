/*
 * Renders an image card on top of the base card layout. It sets the type icon, the card name, the
 * title and the overview text. The entry label opens the product detail through
 * Utils.showTaokeItemDetailByItemId with productId. The base JSON parsing and ContentValues output
 * are extended with the product id and URL, and the base image URL serves as the card logo.
 */
package com.elravan.chuanqing.v2.ui;

import android.content.ContentValues;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCard extends BaseCard {
    public long productId;
    public String productUrl;

    public void loadContentView(final MainActivity activity) {
        super.loadContentView(activity);
        ((ImageView) this.view.findViewById(R.id.image_card_type)).setImageResource(R.drawable.card_type_image_bg);
        TextView tvTypeName = (TextView) this.view.findViewById(R.id.card_name);
        Utils.applyTypeFace1(this.mContext, tvTypeName);
        tvTypeName.setText(this.cardName);
        TextView tvTitle = (TextView) this.view.findViewById(R.id.item_title);
        Utils.applyTypeFace2(this.mContext, tvTitle);
        tvTitle.setText(this.title);
        TextView tvDetail = (TextView) this.view.findViewById(R.id.item_detail);
        Utils.applyTypeFace2(this.mContext, tvDetail);
        tvDetail.setText(this.overview);
        TextView tvEntry = (TextView) this.view.findViewById(R.id.item_entry);
        tvEntry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // productId is read when the label is tapped, so it reflects whatever parse last
                // stored.
                Utils.showTaokeItemDetailByItemId(v, activity, ImageCard.this.productId);
            }
        });
    }

    public String getCardLogoUrl() {
        return this.imgUrl;
    }

    public boolean parse(JSONObject jsonCard) throws JSONException {
        // The product fields are read before delegating, so a missing productId or productUrl
        // throws JSONException before any base field is parsed.
        this.productId = jsonCard.getLong("productId");
        this.productUrl = jsonCard.getString("productUrl");
        return super.parse(jsonCard);
    }

    public ContentValues toValues() {
        // Starts from the base values and adds the two product keys under the same names parse
        // reads.
        ContentValues result = super.toValues();
        result.put("productId", this.productId);
        result.put("productUrl", this.productUrl);
        return result;
    }
}
