/*
 * A card for a video item. loadContentView fills the card's name, title and overview text, and
 * makes the logo image open VideoPlayerActivity with videoUrl, asking for confirmation first when
 * Wi-Fi is not active. parse reads duration and videoUrl and then delegates to BaseCard.parse;
 * toValues adds both fields to the values built by BaseCard.
 */
package com.elravan.chuanqing.v2.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCard extends BaseCard {

	public String duration;
	public String videoUrl;

	@Override
	public void loadContentView(final MainActivity activity) {
		super.loadContentView(activity);

		ImageView card_type_bg = (ImageView) view.findViewById(R.id.image_card_type);
		card_type_bg.setImageResource(R.drawable.card_type_video_bg);

		TextView card_name = (TextView) view.findViewById(R.id.card_name);
		Utils.applyTypeFace1(mContext, card_name);
		card_name.setText(cardName);

		TextView card_title = (TextView) view.findViewById(R.id.item_title);
		Utils.applyTypeFace2(mContext, card_title);
		card_title.setText(title);

		TextView card_detail = (TextView) view.findViewById(R.id.item_detail);
		Utils.applyTypeFace2(mContext, card_detail);
		card_detail.setText(overview);

		ImageView imageLogo = (ImageView) view.findViewById(R.id.logo);
		imageLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without active Wi-Fi a dialog asks before playing over the mobile network:
				// confirm starts the player, cancel only dismisses; with Wi-Fi the player starts
				// at once.
				if (!Utils.isWifiActive(activity)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage("当前网络为移动网络，是否继续播放？");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(mContext, VideoPlayerActivity.class);
							// videoUrl is read at click time, so it holds whatever the latest
							// parse stored.
							intent.putExtra("url", videoUrl);
							activity.startActivity(intent);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					Intent intent = new Intent(mContext, VideoPlayerActivity.class);
					intent.putExtra("url", videoUrl);
					activity.startActivity(intent);
				}
			}
		});
	}

	@Override
	public String getCardLogoUrl() {
		return imgUrl;
	}

	@Override
	public boolean parse(JSONObject jsonCard) throws JSONException {
		// getString throws a JSONException when a key is missing, so in that case BaseCard.parse
		// never runs and the exception reaches the caller.
		duration = jsonCard.getString("duration");
		videoUrl = jsonCard.getString("videoUrl");
		return super.parse(jsonCard);
	}

	@Override
	public ContentValues toValues() {
		ContentValues value = super.toValues();
		// Added after the base values; ContentValues.put replaces any value already stored under
		// the same key.
		value.put("duration", duration);
		value.put("videoUrl", videoUrl);
		return value;
	}
}
