/*
 * Shows the same profile layout as a login screen that keeps the user in a private
 * SharedPreferences file named userinfo. At start, readFromFile loads the open id, nickname and
 * avatar URL, and updateUI shows them only when all three are non-empty. Tapping the avatar starts
 * LoginActivity; on RESULT_OK the preferences are read again and updateUI runs whatever was found.
 * Once the avatar finishes loading, updateUI writes the three values back to the same file. The
 * settings list is fixed, and tapping its rows has no effect.
 */
package com.elravan.chuanqing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elravan.chuanqing.R;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends Activity implements View.OnClickListener {
	
	private DisplayImageOptions options;
	
	/**
	 * Row kinds, doubling as adapter view-type indices in the range 0 to 1.
	 */
	private int TYPE_DIVIDER = 0;
	private int TYPE_TEXT = 1;
	
	private int REQUEST_CODE_LOGIN = 100;
	
	private TextView mTextNickName = null;
	private ImageView mImgIcon = null;
	
	/**
	 * Filled by readFromFile from preferences; an empty string means the value is not stored.
	 */
	private String mOpenId = "";
	private String mNickName = "";
	private String mHeadImgUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_my);
		mImgIcon = (ImageView) findViewById(R.id.image_icon);
		mImgIcon.setOnClickListener(this);
		
		loadHeader();
		
		// The list does not depend on the stored user, so it is built before the user is read.
		loadList();
		
		mTextNickName = (TextView) findViewById(R.id.txt_nickname);
		
		// The options must exist before updateUI below, which hands them to the image loader.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// updateUI runs only when all three stored values are present.
		if (readFromFile()) {
			updateUI();
		}
		
		super.onCreate(savedInstanceState);
		
	}
	
    private void loadHeader() {
    	ImageView imageLeft = (ImageView) findViewById(R.id.image_left);
    	imageLeft.setVisibility(View.VISIBLE);
    	imageLeft.setImageResource(R.drawable.btn_back_white);
    	imageLeft.setOnClickListener(this);
    	
    	TextView textTitle = (TextView) findViewById(R.id.text_middle);
    	textTitle.setVisibility(View.VISIBLE);
    	textTitle.setText(R.string.text_title_my);
    }
    
    private void loadList() {
    	List<MySetting> mySettings = loadListData();
    	ListView list = (ListView) findViewById(R.id.list_settings);
    	SettingsListAdapter adapter = new SettingsListAdapter(this, mySettings);
    	list.setAdapter(adapter);
    	list.setOnItemClickListener(new ListItemClickListener(mySettings));
    }
    
    /**
     * Always six rows in this order: collect, divider, feedback, about, divider, logout. The
     * dividers sit at positions 1 and 4.
     */
    private List<MySetting> loadListData() {
    	List<MySetting> mySettings = new ArrayList<MySetting>();
    	
    	MySetting mySettingCollect = new MySetting(TYPE_TEXT, R.drawable.star, R.string.text_my_setting_collect);
    	mySettings.add(mySettingCollect);
    	
    	MySetting emptyMySetting = new MySetting(TYPE_DIVIDER);
    	mySettings.add(emptyMySetting);
    	
    	MySetting mySettingFeedback= new MySetting(TYPE_TEXT, R.drawable.message, R.string.text_my_setting_feedback);
    	mySettings.add(mySettingFeedback);
    	
    	MySetting mySettingAbout= new MySetting(TYPE_TEXT, R.drawable.info, R.string.text_my_setting_about);
    	mySettings.add(mySettingAbout);
    	
    	emptyMySetting = new MySetting(TYPE_DIVIDER);
    	mySettings.add(emptyMySetting);
    	
    	MySetting mySettingLogout = new MySetting(TYPE_TEXT, 0, R.string.text_my_setting_logout);
    	mySettings.add(mySettingLogout);
    	
    	return mySettings;
    }
    
    private class ListItemClickListener implements AdapterView.OnItemClickListener {
    	
    	private List<MySetting> mData;

    	public ListItemClickListener (List<MySetting> data) {
    		mData = data;
    	}
    	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows are matched by text resource id; every branch is empty, so no tap has an
			// effect. Divider rows are disabled and never arrive here.
			MySetting data = mData.get(position);
			
	    	if (data.textId == R.string.text_my_setting_collect) {
	    		
	    	} else if (data.textId == R.string.text_my_setting_feedback) {
	    		
	    	} else if (data.textId == R.string.text_my_setting_about) {
	    		
	    	} else if (data.textId == R.string.text_my_setting_logout) {
	    		
	    	}
		}
    	
    }
    
    private class MySetting {
    	
    	private int type;
    	private int iconId;
    	private int textId;
    	
    	/**
    	 * Divider constructor: type keeps its default 0, which equals TYPE_DIVIDER, and no icon or
    	 * text is set.
    	 */
    	public MySetting(int type) {
    		
    	}
    	
    	public MySetting(int type, int iconId, int textId) {
    		this.type = type;
    		this.iconId = iconId;
    		this.textId = textId;
    	}
    	
    }
    
    public class SettingsListAdapter extends BaseAdapter {

    	private Context mContext = null;
    	private LayoutInflater mInflater=null;
    	
    	private List<MySetting> mData = null;
    	
    	public SettingsListAdapter(Context context, List<MySetting> data) {
    		mContext = context;
    		mData = data;
    		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Must return 0 or 1, below getViewTypeCount(), so that view recycling picks a
			// matching layout.
			return mData.get(position).type;
		}
		
        @Override
        public boolean isEnabled(int position) {
        	// Dividers are disabled so they ignore taps.
        	if (mData.get(position).type == TYPE_DIVIDER) {
        		return false;
        	} else {
        		return true;
        	}
        }
        
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			MySetting content = (MySetting) getItem(position);
			
			int itemResId = R.layout.ui_my_item_text;
			if (content.type == TYPE_DIVIDER) {
				itemResId = R.layout.ui_my_item_divider;
			}
			
			// A recycled view comes from a row of the same type, so it has this row's layout.
			if (convertView == null) {
				convertView = mInflater.inflate(itemResId,null);
			}
			
			if (content.type != TYPE_DIVIDER) {
				
				// Each text row rebinds its icon, text and arrow, so a recycled row shows nothing
				// from its previous position.
				ImageView image_icon = (ImageView) convertView.findViewById(R.id.image_icon);
				image_icon.setVisibility(View.VISIBLE);
				image_icon.setImageResource(content.iconId);
				
				TextView textName = (TextView) convertView.findViewById(R.id.text_name);
				textName.setText(content.textId);
				
				ImageView image_go = (ImageView) convertView.findViewById(R.id.image_go);
				image_go.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
    	
    }
    
    /**
     * The back arrow closes the screen and the avatar starts login; the avatar stays clickable
     * even after a user is shown.
     */
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			MyCollectionActivity.this.finish();
			break;
		case R.id.image_icon:
			startLoginGuidePage();
			break;
		}
	}
    
	/**
	 * Started for a result so that onActivityResult can reload the stored user.
	 */
	private void startLoginGuidePage() {
		Intent intent = new Intent();
		intent.setClass(MyCollectionActivity.this, LoginActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_LOGIN) {
			if (resultCode == RESULT_OK) {
				// LoginActivity stores the signed-in user and returns no extras.
				readFromFile();
				
				// updateUI runs even if readFromFile found a missing value, so the header can show
				// empty strings.
				updateUI();
			}
		}
	}
	
	private void updateUI() {
		// The nickname is set at once; the stored values are written back only after the avatar
		// finishes loading, not when loading fails or is cancelled.
		mTextNickName.setText(mNickName);
		
		ImageLoader.getInstance().displayImage(mHeadImgUrl, mImgIcon, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				saveToFile(mOpenId, mNickName, mHeadImgUrl);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	
	/**
	 * Writes the three values under the fixed keys that readFromFile reads; commit writes them
	 * synchronously.
	 */
	private void saveToFile(String openid, String nickname, String headimgurl) {
		SharedPreferences mySharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("openid", openid);
		editor.putString("nickname", nickname);
		editor.putString("headimgurl", headimgurl);
		editor.commit();
	}
	
	private boolean readFromFile() {
		boolean ret = false;
		SharedPreferences mySharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		
		mOpenId = mySharedPreferences.getString("openid", "");
		mNickName = mySharedPreferences.getString("nickname", "");
		mHeadImgUrl = mySharedPreferences.getString("headimgurl", "");
		
		// All three values must be non-empty. For example, a stored open id and nickname with an
		// empty avatar URL return false, though the fields still hold what was read.
		if (!TextUtils.isEmpty(mOpenId) && !TextUtils.isEmpty(mNickName)
					&& !TextUtils.isEmpty(mHeadImgUrl)) {
			ret = true;
		}
		
		return ret;
	}

}
