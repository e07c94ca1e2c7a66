/*
 * Builds the profile screen: a header with a back button, an avatar and nickname, and a settings
 * list whose rows depend on whether a user is stored locally. With no stored user, tapping the
 * avatar starts LoginActivity. A successful result reloads the user, refreshes the header and
 * list, and sends the user to the server on a background thread. With a user, the list gains a
 * Logout row that revokes the share-service authorization, clears the stored user and rebuilds
 * both list and header.
 */
package com.elravan.chuanqing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elravan.chuanqing.R;
import com.elravan.chuanqing.http.HttpInterface;
import com.elravan.chuanqing.util.Utils;
import com.elravan.chuanqing.v2.ui.AboutActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class MyActivity extends Activity implements View.OnClickListener {
	
	private String TAG = MyActivity.class.getSimpleName();
	
	private DisplayImageOptions options;
	
	/**
	 * Row kinds, also used as the adapter's view-type indices, so they must stay between 0 and
	 * getViewTypeCount() minus one.
	 */
	private int TYPE_DIVIDER = 0;
	private int TYPE_TEXT = 1;
	
	/**
	 * Request code that onActivityResult matches to recognise the login result.
	 */
	private int REQUEST_CODE_LOGIN = 100;
	
	private TextView mTextNickName = null;
	private ImageView mImgIcon = null;
	
	/**
	 * Signed-in user read from local storage; null means nobody is signed in, and updateUI,
	 * loadListData and the logout handler all branch on it.
	 */
	private UserInfo mUserInfo = null;
	
	private Context mContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.LOG = true;
		mContext = this;
		
		setContentView(R.layout.ui_my);
		
		mImgIcon = (ImageView) findViewById(R.id.image_icon);
		mImgIcon.setOnClickListener(this);
		
		loadHeader();
		
		mTextNickName = (TextView) findViewById(R.id.txt_nickname);
		
		// Avatar download options: cached in memory and on disk, decoded as RGB_565. They are
		// built before updateUI runs below, because updateUI passes them to the image loader;
		// mImgIcon and mTextNickName are found before that call for the same reason.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		mUserInfo = Utils.getUserInfoFromFile(mContext);
		
		// With no stored user the header keeps its layout defaults and the avatar stays clickable
		// for login.
		if (mUserInfo != null) {
			updateUI();
		}
		
		loadList();
		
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
    
    /**
     * Rebuilds the rows and installs a new adapter and click listener over the same list, so taps
     * index the data that is shown; called again after login and logout.
     */
    private void loadList() {
    	List<MySetting> mySettings = loadListData();
    	ListView list = (ListView) findViewById(R.id.list_settings);
    	SettingsListAdapter adapter = new SettingsListAdapter(this, mySettings);
    	list.setAdapter(adapter);
    	list.setOnItemClickListener(new ListItemClickListener(mySettings));
    }
    
    /**
     * The About row is always present; a divider and a Logout row are added only when a user is
     * stored. For example, with a stored user the rows are About, divider, Logout, with the
     * divider at position 1.
     */
    private List<MySetting> loadListData() {
    	List<MySetting> mySettings = new ArrayList<MySetting>();
    	
    	MySetting mySettingAbout= new MySetting(TYPE_TEXT, R.drawable.info, R.string.text_my_setting_about);
    	mySettings.add(mySettingAbout);
    	
    	// Re-reads storage so the rows reflect what is stored now, not what onCreate read earlier.
    	mUserInfo = Utils.getUserInfoFromFile(mContext);
    	
    	if (mUserInfo != null) {
    		MySetting emptyMySetting = new MySetting(TYPE_DIVIDER);
    		mySettings.add(emptyMySetting);
    		
    		// Icon id 0 leaves this row's icon empty.
    		MySetting mySettingLogout = new MySetting(TYPE_TEXT, 0, R.string.text_my_setting_logout);
    		mySettings.add(mySettingLogout);
    	}
    	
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
			// Rows are matched by their text resource id; divider rows never arrive here because
			// isEnabled returns false for them.
			MySetting data = mData.get(position);
	    	
	    	if (data.textId == R.string.text_my_setting_collect) {
	    		
	    	} else if (data.textId == R.string.text_my_setting_feedback) {
	    		
	    	} else if (data.textId == R.string.text_my_setting_about) {
	    		startAboutActivity();
	    	} else if (data.textId == R.string.text_my_setting_logout) {
	    		// Logout drops the authorization of the platform the user signed in with through the
	    		// share service. Local data is cleared in the callback.
	    		mController.deleteOauth(mContext, SHARE_MEDIA.valueOf(mUserInfo.getUserType()), new SocializeListeners.SocializeClientListener() {
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void onComplete(int status, SocializeEntity entity) {
							// Status 200 counts as success; either way the local user is cleared
							// below, so a failed revocation still signs the user out on this
							// device.
							if (status == 200) {
								Toast.makeText(mContext, "删除成功.",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "删除失败",
										Toast.LENGTH_SHORT).show();
							}
							
							// Order matters: storage is cleared and the field nulled before
							// loadList and updateUI, so the list drops the Logout row and the
							// header returns to the default avatar and becomes clickable again.
							Utils.clearUserInfo(mContext);
							
							mUserInfo = null;
							loadList();
							updateUI();
						}
					});
	    	}
		}
    	
    }
    
    /**
     * One list row: its kind, an icon drawable id and a text string id.
     */
    private class MySetting {
    	
    	private int type;
    	private int iconId;
    	private int textId;
    	
    	/**
    	 * Used for divider rows; all fields keep their default 0, which equals TYPE_DIVIDER, and
    	 * no icon or text is set.
    	 */
    	public MySetting(int type) {
    		
    	}
    	
    	public MySetting(int type, int iconId, int textId) {
    		this.type = type;
    		this.iconId = iconId;
    		this.textId = textId;
    	}
    	
    }
    
    /**
     * Adapter over MySetting rows with two row layouts, one for text and one for dividers.
     */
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
			// Returns 0 or 1 from the TYPE constants; the list uses it to pick recycled views, and
			// it must stay below getViewTypeCount().
			return mData.get(position).type;
		}
		
        @Override
        public boolean isEnabled(int position) {
        	// Disabled divider rows ignore taps and never reach onItemClick.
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
			
			// Divider layouts are returned as inflated, with nothing bound.
			if (content.type != TYPE_DIVIDER) {
				
				// Views are looked up on each call. Every text row rebinds its icon, text and
				// arrow, so a recycled row carries nothing over from its previous position.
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
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			MyActivity.this.finish();
			break;
		// Tapping the avatar opens login. updateUI turns this off once a user is stored.
		case R.id.image_icon:
			startLoginGuidePage();
			break;
		}
	}
    
	/**
	 * Started for a result so that onActivityResult can refresh the screen when login returns
	 * RESULT_OK.
	 */
	private void startLoginGuidePage() {
		Intent intent = new Intent();
		intent.setClass(MyActivity.this, LoginActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}
	
	private void startAboutActivity() {
		Intent intent = new Intent();
		intent.setClass(MyActivity.this, AboutActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_LOGIN) {
			if (resultCode == RESULT_OK) {
				mUserInfo = Utils.getUserInfoFromFile(mContext);
				updateUI();
				// The list is rebuilt so the Logout row appears for the new user.
				loadList();
				
				// Runs after the header and list are refreshed; it reads mUserInfo from another
				// thread, so that field must be non-null here.
				oauthUser();
			}
		}
	}
	
	private void updateUI() {
		if (mUserInfo != null) {
			// The nickname shows, and the avatar stops opening login, without waiting for the
			// avatar image, which may be missing or fail to load.
			mImgIcon.setClickable(false);
			mTextNickName.setText(mUserInfo.getNickName());
			// An empty avatar URL is only logged; the header keeps whatever image it already
			// shows.
			if (TextUtils.isEmpty(mUserInfo.getHeadUrl())) {
				android.util.Log.e(TAG, "updateUI, avatar is empty.");
			} else {
				ImageLoader.getInstance().displayImage(mUserInfo.getHeadUrl(), mImgIcon,
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								// When the download finishes, the avatar is scaled to the avatar
								// drawable's size and masked by it. For example, if the mask is
								// 120 by 120, any loaded image is resized to 120 by 120, and only
								// pixels where the mask is opaque remain.
								Bitmap mask = BitmapFactory.decodeResource(getResources(),
		                                R.drawable.avatar);

		                        Bitmap changedIcon = Utils.resizeImage(loadedImage,
		                                mask.getWidth(), mask.getHeight());

		                        // ARGB_8888 keeps an alpha channel, which the RGB_565 download
		                        // lacks, so the masked-out areas can become transparent.
		                        Bitmap result = Bitmap.createBitmap(mask.getWidth(),
		                                mask.getHeight(), Bitmap.Config.ARGB_8888);

		                        Canvas canvas = new Canvas(result);

		                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		                        // Clip the avatar to the shape of the mask
		                        paint.setXfermode(new PorterDuffXfermode(
		                                PorterDuff.Mode.DST_IN));

		                        // Draw order matters: with DST_IN, the mask drawn second keeps the
		                        // avatar only where the mask has alpha, scaled by that alpha.
		                        canvas.drawBitmap(changedIcon, 0, 0, null);
		                        canvas.drawBitmap(mask, 0, 0, paint);
		                        paint.setXfermode(null);

								ImageView icon = (ImageView) view;

								icon.setImageBitmap(result);
								// CENTER shows the result at its own size without scaling.
								icon.setScaleType(ImageView.ScaleType.CENTER);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
			}
		} else {
			// No user: reset the nickname and avatar, and make the avatar clickable again for
			// login.
			mTextNickName.setText(R.string.text_my_collect);
			mImgIcon.setImageResource(R.drawable.avatar);
			mImgIcon.setClickable(true);
		}
	}
	
    /**
     * Returns the larger of the rounded height and width ratios, or 1 when the image already fits.
     * For example, outWidth 2000 and outHeight 1500 with a 500 by 500 target give ratios 4 and 3,
     * so it returns 4. It reads outWidth and outHeight, which BitmapFactory fills when decoding
     * with these options.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }
    
    /**
     * Share-service controller, created when the activity object is constructed; the logout
     * handler uses it to revoke the authorization.
     */
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    
	/**
	 * Sends the signed-in user's details to the server through HttpInterface on a new thread,
	 * keeping the network call off the main thread.
	 */
	private void oauthUser() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpInterface httpInterface = new HttpInterface();
		    	httpInterface.oauthUser(mUserInfo.getOpenId(), mUserInfo.getNickName(), mUserInfo.getHeadUrl(),
		    			"", mUserInfo.getGender(), "", mUserInfo.getUserType(), String.valueOf(1));
				
			}
		}).start();
	}
}
