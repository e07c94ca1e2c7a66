/*
 * Shows the activities that belong to one topic. onCreate reads the topicId and title extras,
 * builds the header and starts GetTopicDetailThread, which fetches and parses the list off the
 * main thread. Only a non-empty result is stored in activityList and passed to updateUI through
 * runOnUiThread, which then attaches the adapter and the click listener. Both the adapter and the
 * click listener index that same list, and tapping a row opens MainActivity for the chosen
 * activity id.
 */
package com.elravan.chuanqing.v2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elravan.chuanqing.R;
import com.elravan.chuanqing.http.HttpInterface;
import com.elravan.chuanqing.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicActivity extends Activity implements View.OnClickListener {

	private String TAG = TopicActivity.class.getSimpleName();
	private Context mContext;
	private ListView mListView;
	private TopicAdapter mAdapter;
	private DisplayImageOptions options;
	private int mTopicId;
	private String mTopicTitle;
	/**
	 * Written by the worker thread and read on the UI thread only after updateUI has been posted,
	 * so the adapter and clicks see the parsed list.
	 */
	private List<CQActivity> activityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		setContentView(R.layout.ui_topic);
		Intent intent = getIntent();
		// Defaults to -1 when the caller gave no topicId; the value is passed unchanged to the
		// request.
		mTopicId = intent.getIntExtra("topicId", -1);
		mTopicTitle = intent.getStringExtra("title");
		mListView = (ListView) findViewById(R.id.listview);
		// One options object serves every row: images are cached in memory and on disk, and
		// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		loadHeader();
		// The network call runs on its own thread; results come back only through runOnUiThread,
		// so no view is touched from the worker.
		new GetTopicDetailThread().start();
		super.onCreate(savedInstanceState);
	}

	private void loadHeader() {
		View header = findViewById(R.id.header);
		header.setBackgroundColor(Color.parseColor("#eb5a5a"));
		ImageView imageLeft = (ImageView) findViewById(R.id.image_left);
		imageLeft.setVisibility(View.VISIBLE);
		imageLeft.setImageResource(R.drawable.btn_back_white);
		imageLeft.setOnClickListener(this);
		TextView textTitle = (TextView) findViewById(R.id.text_middle);
		textTitle.setVisibility(View.VISIBLE);
		textTitle.setText(mTopicTitle);
	}

	/**
	 * Runs only on the UI thread after a non-empty parse, so the list never gets an adapter with
	 * zero rows; before this, no rows exist and no clicks can happen.
	 */
	private void updateUI() {
		mAdapter = new TopicAdapter(activityList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mTopicItemClickListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		}
	}

	/**
	 * Reads only the list reference given to its constructor; a later reassignment of the outer
	 * field does not reach an existing adapter.
	 */
	private class TopicAdapter extends BaseAdapter {

		private List<CQActivity> activityList;
		private LayoutInflater mInflater;

		public TopicAdapter(List<CQActivity> activityList) {
			this.activityList = activityList;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return activityList.size();
		}

		@Override
		public Object getItem(int position) {
			return activityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; every view in it is overwritten below, so no stale
			// text or image from another position remains.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ui_topic_item, null);
			}
			CQActivity activity = activityList.get(position);

			ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
			ImageLoader.getInstance().displayImage(activity.logoUrl, logo, options, null);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(activity.title);
			Utils.applyTypeFace2(mContext, title);
			TextView publish_no = (TextView) convertView.findViewById(R.id.publish_no);
			// The publish number comes from a string resource formatted with activityId.
			publish_no.setText(getString(R.string.cover_card_publish_no, activity.activityId));
			Utils.applyTypeFace2(mContext, publish_no);
			TextView create_time = (TextView) convertView.findViewById(R.id.create_time);
			// Shows only month and day, for example "03-07".
			create_time.setText(Utils.getDateToString(activity.createTime, "MM-dd"));
			Utils.applyTypeFace2(mContext, create_time);
			return convertView;
		}
	}

	private class GetTopicDetailThread extends Thread {
		private String TAG = GetTopicDetailThread.class.getSimpleName();

		@Override
		public void run() {
			// Blocking request on this worker thread; a null or empty reply is logged and the
			// screen stays without rows.
			String content = new HttpInterface().getActivityListByTopicId(mTopicId);
			if (TextUtils.isEmpty(content)) {
				Log.e(TAG, "getActivityListByTopicId, content is Empty." + content);
			} else {
				Log.d(TAG, "getActivityListByTopicId, " + content);
				activityList = parseActivityList(content);
				// An empty parse is treated as failure, so updateUI never runs with zero items.
				if (activityList == null || activityList.size() == 0) {
					Log.e(TAG, "GetTopicDetailThread, parseActivityList failed.");
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateUI();
						}
					});
				}
			}
		}
	}

	/**
	 * Entries whose parse returns false are skipped; on a JSONException the items parsed before
	 * the error are returned, so the result is never null but may be empty.
	 */
	private List<CQActivity> parseActivityList(String content) {
		List<CQActivity> activityList = new ArrayList<CQActivity>();
		try {
			JSONObject jsonObject = new JSONObject(content);
			JSONArray datas = jsonObject.getJSONArray("data");
			for (int i = 0; i < datas.length(); i++) {
				JSONObject data = datas.getJSONObject(i);
				CQActivity activity = new CQActivity();
				if (activity.parse(data)) {
					activityList.add(activity);
				}
			}
			return activityList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return activityList;

	}

	private AdapterView.OnItemClickListener mTopicItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the outer activityList, which is the same list the adapter was
			// built from in updateUI.
			CQActivity activity = activityList.get(position);
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("activityId", activity.activityId);
			intent.putExtra("fromTopic", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};
}
