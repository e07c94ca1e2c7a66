/*
 * Shows a grid of topics. onCreate builds the header, attaches GridAdapter to an empty list and
 * starts GetTopicListTask, which fetches and parses the topics on a worker thread. The result
 * reaches the main thread as an MSG_UPDATE_UI message on mHandler, and updateUI swaps the list in
 * both mTopicsData and the adapter. Tapping a cell opens TopicActivity with the topic id and
 * title; the left header button closes the screen and the right one opens MyActivity.
 */
package com.elravan.chuanqing.v2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elravan.chuanqing.R;
import com.elravan.chuanqing.http.HttpInterface;
import com.elravan.chuanqing.ui.MyActivity;
import com.elravan.chuanqing.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListActivity extends Activity implements View.OnClickListener {

	private String TAG = TopicListActivity.class.getSimpleName();

	/**
	 * Message code used by GetTopicListTask to hand a parsed topic list to mHandler.
	 */
	private final static int MSG_UPDATE_UI = 201;

	private Context mContext;

	private GridView mTopicsGrid = null;
	private GridAdapter mTopicsAdapter = null;
	/**
	 * Must hold the same list as the adapter, because the click listener indexes it by grid
	 * position; updateUI replaces both together.
	 */
	private List<CQTopic> mTopicsData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_topics);
		loadHeader();
		initGridView();
		new GetTopicListTask().start();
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
		textTitle.setText(R.string.text_title_topic);
		ImageView image_right = (ImageView) findViewById(R.id.image_right);
		image_right.setVisibility(View.VISIBLE);
		image_right.setImageResource(R.drawable.btn_settings);
		image_right.setOnClickListener(this);
	}

	private void initGridView() {
		mTopicsGrid = (GridView) findViewById(R.id.grid_topics);
		// Starts empty so getCount returns 0 and the grid can draw before any data arrives.
		mTopicsData = new ArrayList<CQTopic>();
		mTopicsAdapter = new GridAdapter(this, mTopicsData);
		mTopicsGrid.setAdapter(mTopicsAdapter);
		mTopicsGrid.setOnItemClickListener(mOnItemClickListener);
	}

	/**
	 * Built without a Looper argument during activity construction, so it binds to the main thread
	 * and handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_UI:
				// Unchecked cast; the only sender of this code, GetTopicListTask, always attaches
				// a List<CQTopic>.
				updateUI((List<CQTopic>) msg.obj);
				break;
			}
		}
	};

	/**
	 * Both references are replaced before notifyDataSetChanged so the redrawn cells and later
	 * clicks use one list.
	 */
	private void updateUI(List<CQTopic> detailList) {
		mTopicsData = detailList;
		mTopicsAdapter.setData(detailList);
		mTopicsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.image_right:
			startMyActivity();
			break;
		}
	}

	private void startMyActivity() {
		Intent intent = new Intent();
		intent.setClass(TopicListActivity.this, MyActivity.class);
		startActivity(intent);
	}

	/**
	 * The list it shows is replaced with setData, which does not redraw on its own; the caller
	 * must call notifyDataSetChanged afterwards.
	 */
	private class GridAdapter extends BaseAdapter {

		private List<CQTopic> mData = null;
		/**
		 * Shadows the activity's mContext; here it is the context passed to the constructor.
		 */
		private Context mContext = null;
		private LayoutInflater mInflater;
		private DisplayImageOptions options;

		public GridAdapter(Context context, List<CQTopic> data) {
			mContext = context;
			mData = data;
			mInflater = LayoutInflater.from(context);
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		public void setData(List<CQTopic> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ui_topics_item, null);
			}

			ImageView logo = (ImageView) convertView.findViewById(R.id.topic_logo);
			TextView title = (TextView) convertView.findViewById(R.id.topic_title);
			TextView name = (TextView) convertView.findViewById(R.id.topic_name);
			CQTopic data = mData.get(position);
			// title and overview must be non-null here, or trim throws.
			title.setText(data.title.trim());
			name.setText(data.overview.trim());
			ImageLoader.getInstance().displayImage(data.logoUrl, logo, options);
			return convertView;
		}
	}

	private void startTopicActivity(CQTopic topic) {
		Intent intent = new Intent(this, TopicActivity.class);
		intent.putExtra("topicId", topic.topicId);
		intent.putExtra("title", topic.title);
		startActivity(intent);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position maps into mTopicsData, which updateUI keeps equal to the adapter's list.
			startTopicActivity(mTopicsData.get(position));
		}
	};

	private class GetTopicListTask extends Thread {

		@Override
		public void run() {
			String topicContent = new HttpInterface().getTopicList();
			// For an empty reply a toast is shown only when the device reports no network;
			// otherwise the failure is just logged.
			if (TextUtils.isEmpty(topicContent)) {
				Log.e(TAG, "GetTopicListTask, topicContent is Empty." + topicContent);
				if (!Utils.isNetworkConnected(mContext)) {
					// A Toast must be shown on the UI thread, hence the hop from this worker
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "网络没有打开", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} else {
				List<CQTopic> topics = parseTopics(topicContent);
				if (topics == null) {
					Log.e(TAG, "GetTopicListTask, parseTopics failed.");
				} else {
					// Even an empty list is posted, which clears the grid; obtainMessage places
					// the list in msg.obj.
					mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_UI, topics));
				}
			}
		}
	}

	/**
	 * Every array element is added whatever CQTopic.parse does with it; on a JSONException the
	 * topics parsed before the error are returned.
	 */
	private List<CQTopic> parseTopics(String content) {
		List<CQTopic> topics = new ArrayList<CQTopic>();
		try {
			JSONObject jsonObject = new JSONObject(content);
			JSONArray jsonArrayTopics = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArrayTopics.length(); i++) {
				JSONObject jsonTopic = jsonArrayTopics.getJSONObject(i);
				CQTopic topic = new CQTopic();
				topic.parse(jsonTopic);
				topics.add(topic);
			}
			return topics;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return topics;
	}
}
