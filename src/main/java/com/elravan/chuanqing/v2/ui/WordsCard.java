/*
 * A card showing a quotation: loadContentView puts cardName in the header, overview as the quote
 * text and the author below it after a dash. parse reads author before delegating to
 * BaseCard.parse, and toValues adds author to the values built by BaseCard.
 */
package com.elravan.chuanqing.v2.ui;

import android.content.ContentValues;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WordsCard extends BaseCard {

	public String author;

	@Override
	public void loadContentView(MainActivity activity) {
		super.loadContentView(activity);

		ImageView card_type_bg = (ImageView) view.findViewById(R.id.image_card_type);
		card_type_bg.setImageResource(R.drawable.card_type_words_bg);

		TextView card_name = (TextView) view.findViewById(R.id.card_name);
		Utils.applyTypeFace1(mContext, card_name);
		card_name.setText(cardName);

		TextView card_title = (TextView) view.findViewById(R.id.word_text_content);
		Utils.applyTypeFace2(mContext, card_title);
		card_title.setText(overview);

		TextView card_detail = (TextView) view.findViewById(R.id.word_text_author);
		Utils.applyTypeFace2(mContext, card_detail);
		// String concatenation turns a null author into "——null".
		card_detail.setText("——" + author);
	}

	@Override
	public String getCardLogoUrl() {
		return imgUrl;
	}

	@Override
	public boolean parse(JSONObject jsonCard) throws JSONException {
		// A missing "author" key throws a JSONException before BaseCard.parse runs.
		author = jsonCard.getString("author");
		return super.parse(jsonCard);
	}

	@Override
	public ContentValues toValues() {
		ContentValues value = super.toValues();
		// Added after the base values, so it replaces any "author" value already stored.
		value.put("author", author);
		return value;
	}
}
