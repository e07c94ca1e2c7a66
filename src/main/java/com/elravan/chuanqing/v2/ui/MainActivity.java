/*
 * Shows one activity's cards as swipeable pages with a row of page dots and a dimmed, blurred
 * background taken from the current card's image. onCreate reads the intent extras and starts
 * GetActivityDetailTask, which fetches the detail over HTTP, parses it, upserts it through
 * ActivityDao and starts GetContentFromDB; that thread reads the record back and posts
 * MSG_UPDATE_UI so mHandler builds the pages on the UI thread. A discount card fetched on a
 * separate thread is later inserted as the second page. Image loads and page changes both schedule
 * a delayed blur message that runs BlurThread. The static mRunningCount decides the header buttons
 * and whether leaving relaunches the splash screen.
 */
package com.elravan.chuanqing.v2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.callback.CallbackContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elravan.chuanqing.R;
import com.elravan.chuanqing.database.ActivityDao;
import com.elravan.chuanqing.http.HttpInterface;
import com.elravan.chuanqing.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.qiujuer.imageblurring.jni.ImageBlur;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the card logos and both header images share one onClick that
 * dispatches on view id.
 */
public class MainActivity
      extends Activity
      implements View.OnClickListener {
  /**
   * Passed to startActivityForResult in startQR; onActivityResult forwards every result to
   * CallbackContext without checking this code.
   */
  private static final int SCANNING_REQUEST_CODE = 1; //二维码扫码Code
  private static final int MSG_LOAD_LOGO = 200;
  /**
   * MSG_UPDATE_UI carries the CQActivity to display in msg.obj and is posted by GetContentFromDB.
   */
  private static final int MSG_UPDATE_UI = 201;
  private static final int MSG_SET_TITLE = 202;
  private static final int MSG_REFRESH_BACKGROUND = 203;
  /**
   * Always sent with a 500 ms delay after removing any pending copy, so a burst of image loads or
   * page swipes leads to a single blur.
   */
  private static final int MSG_BLUR_BACKGROUND = 204;
  /**
   * Posted 1000 ms after onCreate; GetActivityDetailTask removes it when the fetch returns, so a
   * fetch that finishes within a second never shows the dialog.
   */
  private static final int MSG_SHOW_LOADING = 205;
  private static final int MSG_DISMISS_LOADING = 206;

  private Context mContext = null;
  private GetDiscountCardThread mDiscountDataThread = null;
  private DisplayImageOptions options;

  private ViewPager mViewPager;
  private ImageView[] pageIndicatorViews;
  /**
   * Pages in pager order: index i is ViewPager position i. The cover card is added first at index
   * 0 and the discount card is inserted at index 1; the adapter holds this same list instance.
   */
  private List<BaseCard> mCards = new ArrayList<BaseCard>();
  private ContentPageAdapter mContentAdapter;
  private ContentPageChangeListener mContentChangeListener;

  /**
   * -1 means no id was given, and GetActivityDetailTask then calls the overload without an id.
   * After a successful parse it holds the parsed id, which GetContentFromDB queries.
   */
  private int mActivityId = -1;
  private boolean mIsFromTopic = false;
  /**
   * Set only by the first loadPagerView call; setTitle reads its topic.
   */
  private CQActivity mActivity;
  /**
   * Bitmaps keyed by the URI handed to the image loader, filled in onLoadingComplete and read by
   * the blur message.
   */
  private HashMap<String, Bitmap> mLoadedBitmaps = new HashMap<String, Bitmap>();
  private boolean mIsNotification = false;
  /**
   * Static, so every MainActivity in the process shares it; onCreate increments and onDestroy
   * decrements it, so a value above 1 means another instance still exists.
   */
  private static int mRunningCount = 0;
  private ImageView mBlurImage = null;
  private XMPushData xmPushData;
  private LoadingDialog dialog;
  /**
   * Non-null only while registered to wait for connectivity; both NetworkReceiver and onDestroy
   * unregister it.
   */
  private NetworkReceiver mNetworkReceiver = null;

  private String TAG = MainActivity.class.getSimpleName();

  /**
   * Built while the activity is constructed on the main thread, so handleMessage runs there; the
   * worker threads post to it instead of touching views.
   */
  private Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case MSG_UPDATE_UI: {
        dismissLoadingDialog();
        loadPagerView((CQActivity) msg.obj);
        break;
      }
      case MSG_SHOW_LOADING: {
        showLoadingDialog();
        break;
      }
      case MSG_DISMISS_LOADING: {
        dismissLoadingDialog();
        break;
      }
      case MSG_BLUR_BACKGROUND: {
        // Relies on mCards order matching pager positions to find the shown card.
        int pageIndex = mViewPager.getCurrentItem();
        BaseCard card = mCards.get(pageIndex);
        Bitmap preBitmap = null;
        // Discount cards take a bundled background, cover cards key the cache by logoUrl,
        // and the rest by imgUrl; if no bitmap has loaded yet for that key, no blur runs and the
        // background is left unchanged.
        if (card.type == BaseCard.CARD_TYPE_DISCOUNT) {
          preBitmap = BitmapFactory.decodeResource(getResources(),
              R.drawable.discount_bg);
        } else if (card.type == BaseCard.CARD_TYPE_COVER) {
          preBitmap = mLoadedBitmaps.get(((CoverCard) card).logoUrl);
        } else {
          preBitmap = mLoadedBitmaps.get(card.imgUrl);
        }
        // The bitmap is passed to BlurThread, which writes into a new bitmap and leaves the source
        // untouched.
        if (preBitmap != null) {
          new BlurThread(preBitmap).start();
        }
        break;
      }
      }
    }
  };

  /**
   * True when the header shows the back arrow (mRunningCount above 1); onBackPressed reads it.
   */
  private boolean isBackBtn = false;

  /**
   * super.onCreate is called last, after the layout, extras, header and fetch thread are set up.
   */
  protected void onCreate(Bundle savedInstanceState) {
    mContext = this;
    setContentView(R.layout.ui_card);

    // Incremented before loadHeader, which reads the count to choose the buttons.
    mRunningCount++;
    mHandler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, 1000);

    Intent intent = getIntent();
    mActivityId = intent.getIntExtra("activityId", -1);
    mIsFromTopic = intent.getBooleanExtra("fromTopic", false);
    mIsNotification = intent.getBooleanExtra("extra_is_notification", false);

    mViewPager = (ViewPager) findViewById(R.id.guidePages);
    mBlurImage = (ImageView) findViewById(R.id.background);
    mContentChangeListener = new ContentPageChangeListener();
    mViewPager.setOnPageChangeListener(mContentChangeListener);

    options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    if (mIsNotification) {
      String jsonString = intent.getStringExtra("extra_notification_content");
      Log.d(TAG, String.format("notification content:%s", jsonString));
      // parseXMPushData returns null on bad JSON, in which case the id from the intent extra stays
      // in use.
      xmPushData = parseXMPushData(jsonString);
      // 非当天的推送使用推送中的活动id
      if(xmPushData != null && !isToday()) {
        mActivityId = xmPushData.activityId;
      }
      // Both branches start the same fetch; the notification path only changes mActivityId first.
      new GetActivityDetailTask().start();
    } else {
      new GetActivityDetailTask().start();
    }
    loadHeader();
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    // Paired with MobclickAgent.onPause in onPause for analytics session tracking.
    MobclickAgent.onResume(this);
    super.onResume();

  }

  @Override
  protected void onPause() {
    MobclickAgent.onPause(this);
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Decremented first so later instances see the correct count; the receiver is unregistered
    // only if it is still waiting, and music cards are told to release their resources.
    mRunningCount--;
    if (mNetworkReceiver != null) {
      unregisterReceiver (mNetworkReceiver);
    }
    for (BaseCard card : mCards) {
      if (card instanceof MusicCard) {
        ((MusicCard) card).destroy();
      }
    }
    super.onDestroy();
  }

  private void loadHeader() {
    // For example, opening a second MainActivity while the first is alive gives a count of 2: only
    // the back arrow shows and the topic button stays hidden.
    if (mRunningCount > 1) {
      isBackBtn = true;
      ImageView imageLeft = (ImageView) findViewById(R.id.image_left);
      imageLeft.setVisibility(View.VISIBLE);
      imageLeft.setImageResource(R.drawable.btn_back_white);
      imageLeft.setOnClickListener(this);
    } else {
      ImageView imageLeft = (ImageView) findViewById(R.id.image_left);
      imageLeft.setVisibility(View.VISIBLE);
      imageLeft.setImageResource(R.drawable.cq_card);
      imageLeft.setOnClickListener(this);
      ImageView imageRight = (ImageView) findViewById(R.id.image_right);
      imageRight.setVisibility(View.VISIBLE);
      imageRight.setImageResource(R.drawable.btn_topic);
      imageRight.setOnClickListener(this);
    }
  }

  /**
   * Formats both the push overtime and the current time, in seconds, with the pattern yyyyMMdd and
   * compares the strings, so only the calendar day matters. With no push data it returns false.
   */
  private boolean isToday() {
    boolean isToday = false;
    if (xmPushData != null) {
      String pushDay = Utils.getDateToString(xmPushData.overtime, "yyyyMMdd");
      String currentDay = Utils.getDateToString(System.currentTimeMillis() / 1000, "yyyyMMdd");
      if (pushDay.compareTo(currentDay) == 0) {
        isToday = true;
      }
    }
    return isToday;
  }
  /**
   * Creates a new dialog on each call; dismissLoadingDialog closes only the one stored last.
   */
  private void showLoadingDialog() {
    dialog = new LoadingDialog(this, R.layout.view_tips_loading);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  private void dismissLoadingDialog() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  /**
   * Requires mActivity and its topic to be non-null, which loadPagerView ensures by assigning
   * mActivity first.
   */
  private void setTitle() {
    TextView textTitle = (TextView) findViewById(R.id.title);
    textTitle.setVisibility(View.VISIBLE);
    textTitle.setText(mActivity.topic.title);
    TextView textSubTitle = (TextView) findViewById(R.id.sub_title);
    textSubTitle.setVisibility(View.VISIBLE);
    textSubTitle.setText(mActivity.topic.overview);
  }

  /**
   * Builds the cover page from the activity's own fields and adds it to mCards first, so it is
   * always page 0. Its share row is hidden and its content fills the item layout.
   */
  private void loadCoverCard(CQActivity activity) {
    CoverCard coverCard = new CoverCard();
    coverCard.logoUrl = activity.logoUrl;
    coverCard.title = activity.title;
    coverCard.topicTitle = getString(R.string.card_topic_title, activity.topic.title);
    coverCard.publishNumber = getString(R.string.cover_card_publish_no, activity.activityId);
    mCards.add(coverCard);

    LayoutInflater inflater = getLayoutInflater();
    /**
     * 1.加载动态布局
     * 2.加载卡片分享布局
     * 3.加载具体的卡片内容布局.
     */
    View view = inflater.inflate(R.layout.ui_card_viewpager_item, null);
    showOrHideShareLayout(view, false);
    LinearLayout card_item = (LinearLayout) view.findViewById(R.id.card_item_layout);
    View contentView = inflater.inflate(R.layout.ui_card_cover, null);

    if (contentView != null) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      card_item.addView(contentView, params);
    }
    if (view != null) {// 将整个动态卡片添加到CardList中
      coverCard.view = view;
    }
    loadContentItem(view, coverCard);
  }

  /**
   * Hides the share block and its separator line in the given page view.
   */
  private void showOrHideShareLayout(View view, boolean show) {
    View shareLayout = view.findViewById(R.id.share);
    shareLayout.setVisibility(View.GONE);
    View seperator = view.findViewById(R.id.seperator);
    seperator.setVisibility(View.GONE);
  }

  /**
   * Appends to mCards without clearing it: cover first, then each supported card in server order.
   * The discount fetch starts at most once per instance and never when opened from a topic.
   */
  private void loadPageViewData(CQActivity activity) {
    // Cover Card
    loadCoverCard(activity);
    LayoutInflater inflater = getLayoutInflater();

    // Cards of an unknown type are skipped before they get a page.
    for (int i = 0; i < activity.cards.size(); i++) {
      BaseCard content = activity.cards.get(i);
      /**
       * 1.加载动态布局
       * 2.加载卡片分享布局
       * 3.加载具体的卡片内容布局.
       */
      // 卡片布局
      View view = inflater.inflate(R.layout.ui_card_viewpager_item, null);
      LinearLayout card_item = (LinearLayout) view.findViewById(R.id.card_item_layout);
      View contentView = null;
      // Each supported type inflates its own content layout into the shared page frame; a cover
      // type is accepted here too.
      if (content.type == BaseCard.CARD_TYPE_IMAGE) {
        // 图片卡
        contentView = inflater.inflate(R.layout.ui_card_image, null);
      } else if (content.type == BaseCard.CARD_TYPE_APP) {
        // APP卡
        contentView = inflater.inflate(R.layout.ui_card_app, null);
      } else if (content.type == BaseCard.CARD_TYPE_MUSIC) {
        // 音乐卡
        contentView = inflater.inflate(R.layout.ui_card_music, null);
      } else if (content.type == BaseCard.CARD_TYPE_WORDS) {
        // 文字卡
        contentView = inflater.inflate(R.layout.ui_card_word, null);
      } else if (content.type == BaseCard.CARD_TYPE_VIDEO) {
        // 视频卡
        contentView = inflater.inflate(R.layout.ui_card_video, null);
      } else if (content.type == BaseCard.CARD_TYPE_COVER) {
        contentView = inflater.inflate(R.layout.ui_card_cover, null);
      } else {
        Log.e(TAG, String.format("loadPageViewData, content type is not supported. type(%s)",
            content.type));
        continue;
      }
      // Added only after the type check, so skipped cards leave no gap between mCards indices and
      // pager positions.
      mCards.add(content);
      if (contentView != null) {
        card_item.addView(contentView); // 将详细内容添加到动态卡片中
      }
      if (view != null) { // 将整个动态卡片添加到CardList中
        content.view = view;
      }
      loadContentItem(view, content);
    }

    if (mDiscountDataThread == null && !mIsFromTopic) {
      mDiscountDataThread = new GetDiscountCardThread();
      mDiscountDataThread.start();
    }
  }

  /**
   * A null activity leaves the pager untouched; otherwise the title, pages, indicator and adapter
   * are built in that order.
   */
  private void loadPagerView(CQActivity activity) {
    if (activity == null) {
      Log.e(TAG, "loadPagerView, activity is null");
      return;
    }
    if (mActivity == null) {
      mActivity = activity;

    }
    setTitle();
    loadPageViewData(activity);

    // 根据cardlist中card的数量设定indicatorView的数量
    int viewCount = mCards.size();
    loadPageIndicator(viewCount);
    // 绑定适配器
    mContentAdapter = new ContentPageAdapter(mCards);
    mViewPager.setAdapter(mContentAdapter);
  }

  /**
   * Loads the logo first, then lets the card fill its own content.
   */
  private void loadContentItem(View view, final BaseCard card) {
    // 设定Logo
    setCardLogo(view, card);
    // 设置主要内容
    setCardContent(view, card);
  }

  /**
   * Starts an asynchronous logo load into the page's logo view, if it has one. The bundled logo
   * shows while loading; on success cover and app logos are rounded, the bitmap is cached by URI
   * and a blur is scheduled.
   */
  private void setCardLogo(View view, final BaseCard card) {
    ImageView imageLogo = (ImageView) view.findViewById(R.id.logo);
    if (imageLogo != null) {
      ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
          ((ImageView) view).setImageResource(R.drawable.logo);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          if (card.type == BaseCard.CARD_TYPE_COVER) {
            ((CoverCard) card).makeRoundImage(view, loadedImage);
          } else if (card.type == BaseCard.CARD_TYPE_APP) {
            ((AppCard) card).makeRoundCornerImage((ImageView) view, loadedImage);
          }
          // Cached under the URL from getCardLogoUrl; the blur message finds it only when the
          // card's logoUrl (cover) or imgUrl (others) equals that URL.
          mLoadedBitmaps.put(imageUri, loadedImage);
          mHandler.removeMessages(MSG_BLUR_BACKGROUND);
          mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_BLUR_BACKGROUND), 500);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
      };
      ImageLoader.getInstance().displayImage(card.getCardLogoUrl(), imageLogo, options,
          imageLoadingListener);
      // Clicks go to onClick's R.id.logo case, which reads a CQActivity from the view's tag.
      imageLogo.setOnClickListener(this);
    }
  }

  private void setCardContent(View view, BaseCard card) {
    // Passes this activity to the card so it can fill its own content view.
    card.loadContentView(this);
  }

  /**
   * Background thread started by onCreate and by NetworkReceiver. A non-empty reply is parsed,
   * stored in the database and then reloaded by GetContentFromDB for display; an empty reply while
   * offline starts waiting for connectivity.
   */
  private class GetActivityDetailTask extends Thread {
    private String TAG = GetActivityDetailTask.class.getSimpleName();

    public void run() {
      String activityDetail;
      if (mActivityId != -1) {
        activityDetail = new HttpInterface().getActivityDetail(mActivityId);
      } else {
        activityDetail = new HttpInterface().getActivityDetail();
      }
      // Cancels the delayed loading dialog, and closes a shown one, whether or not the fetch
      // succeeded.
      mHandler.removeMessages(MSG_SHOW_LOADING);
      mHandler.sendEmptyMessage(MSG_DISMISS_LOADING);
      if (!TextUtils.isEmpty(activityDetail)) {
        Log.d(TAG, "getActivityDetail, " + activityDetail);
        CQActivity activity = new CQActivity();
        // If parsing fails the thread ends with no UI update, and the loading dialog has already
        // been dismissed.
        if (!activity.parse(activityDetail)) {
          Log.e(TAG, "GetActivityList, parseActivity failed.");
          return;
        } else {
          // Replaced with the parsed id so GetContentFromDB reads the record just stored, even
          // when the request had no id.
          mActivityId = activity.activityId;
        }
        ActivityDao db = new ActivityDao(mContext);
        // Inserts a new activity or updates an existing one, so repeated fetches keep a single
        // record.
        if (!db.hasActivity(activity.activityId)) {
          db.insert(activity);
        } else {
          db.update(activity);
        }
        // The pages are built from the stored copy rather than the freshly parsed object.
        new GetContentFromDB().start();
      } else {
        Log.e(TAG, "GetContentTask, doInBackground, activityDetail is Empty.");
        // The receiver is registered only when offline; the first connectivity broadcast with a
        // network unregisters it and starts a fresh fetch.
        if(!Utils.isNetworkConnected(mContext)){
          mNetworkReceiver = new NetworkReceiver();
          IntentFilter mFilter = new IntentFilter();
          mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
          registerReceiver(mNetworkReceiver, mFilter);
          // The dialog is posted to the UI thread because this code runs on the fetch thread.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              AlertDialog.Builder builder = new AlertDialog.Builder(
                  mContext);
              builder.setMessage("网络没有打开");
              builder.setTitle("提示");
              builder
                  .setPositiveButton(
                      "设置",
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                            DialogInterface dialog,
                            int which) {
                          dialog.dismiss();
                          // The positive button opens the system Wi-Fi settings screen.
                          mContext.startActivity(new Intent(
                              android.provider.Settings.ACTION_WIFI_SETTINGS));
                        }
                      });
              builder.setNegativeButton("取消",
                  new DialogInterface.OnClickListener() {
                    public void onClick(
                        DialogInterface dialog,
                        int which) {
                      dialog.dismiss();
                    }
                  });
                  builder.create().show();
            }
          });

        }
      }
    }
  }

  /**
   * Reads the activity for mActivityId off the UI thread and posts it to mHandler; if no record is
   * found, nothing is posted and the pager stays empty.
   */
  private class GetContentFromDB extends Thread {
    public void run() {
      CQActivity activity = new ActivityDao(mContext).queryByActivityId(mActivityId);
      if (activity != null) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_UI, activity));
      } else {
        Log.e(TAG, "cannot get activity from db.");
      }
    }
  }

  /**
   * Rebuilds all dots from scratch, with the first one focused. For example, a count of 4 gives
   * four square dots of indicator_size, each with a 30 px left margin and centred vertically.
   */
  private void loadPageIndicator(int count) {
    pageIndicatorViews = new ImageView[count];
    LinearLayout indicatorView = (LinearLayout) findViewById(R.id.page_indicator);
    indicatorView.removeAllViews();
    for (int i = 0; i < pageIndicatorViews.length; i++) {
      LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
          getResources().getDimensionPixelSize(R.dimen.indicator_size),
          getResources().getDimensionPixelSize(R.dimen.indicator_size));
      margin.setMargins(30, 0, 0, 0);
      margin.gravity = Gravity.CENTER_VERTICAL;

      ImageView indicator = new ImageView(this);
      if (i == 0) {
        indicator.setBackgroundResource(R.drawable.page_indicator_white_focused);
      } else {
        indicator.setBackgroundResource(R.drawable.page_indicator_white_unfocused);
      }
      pageIndicatorViews[i] = indicator;

      indicatorView.addView(pageIndicatorViews[i], margin);
    }
  }

  // 适配器
  class ContentPageAdapter extends PagerAdapter {
    private List<BaseCard> cards;

    public ContentPageAdapter(List<BaseCard> cards) {
      this.cards = cards;
    }

    /**
     * POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged, which is
     * needed when the discount card is inserted at index 1 and shifts the later pages.
     */
    public int getItemPosition(Object object) {
      return POSITION_NONE;
    }

    public int getCount() {
      return cards.size();
    }

    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
      View view = (View) object;
      // view为要删除的Item，把它从ViewPager中删除
      container.removeView(view);
    }

    /**
     * Pages are not inflated here: each card keeps the view it was given when loaded, and that
     * same view is added again whenever the pager recreates the page.
     */
    public Object instantiateItem(ViewGroup container, int position) {
      // 将ViewPager视作数组对待，指定某个位置新增Item
      View convertView = cards.get(position).view;
      container.addView(convertView); // 向ViewPager指定位置添加Item
      return convertView; // 返回新增Item
    }
  }

  // ViewPager的监听器
  // 当ViewPager中页面的状态发生改变时调用
  class ContentPageChangeListener implements ViewPager.OnPageChangeListener {
    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Focuses the dot at the selected position, unfocuses the rest, then schedules the background
     * blur for the new page.
     */
    public void onPageSelected(int position) {
      for (int i = 0; i < pageIndicatorViews.length; i++) {
        // position表示新状态
        // 当某一page被选中时，将对应的小圆点设置为选中状态，其他设置为未选中状态
        pageIndicatorViews[position].setBackgroundResource(R.drawable.page_indicator_white_focused);
        if (position != i) {
          pageIndicatorViews[i].setBackgroundResource(R.drawable.page_indicator_white_unfocused);
        }
      }
      mHandler.removeMessages(MSG_BLUR_BACKGROUND);
      mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_BLUR_BACKGROUND), 500);
    }
  }

  // 生成圆角bitmap
  public Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);
    final Paint paint = new Paint();
    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    final RectF rectF = new RectF(rect);
    final float roundPx = pixels;
    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, rect, rect, paint);
    return output;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.logo:
      // Reads the CQActivity stored as the clicked logo's tag.
      CQActivity activity = (CQActivity) view.getTag();
      startActivityDetail(activity);
      break;
    case R.id.image_left:
      // When opened from a topic or a notification the left button closes this screen; if it is
      // the last instance, the splash screen is started first so the app stays open.
      if (mIsFromTopic || mIsNotification) {
        if (mRunningCount <= 1) {
          startSplashActivity();
        }
        finish();
      } else {
        // Otherwise the left button opens the code scanner.
        startQR();
      }
      break;
    case R.id.image_right:
      startTopicsActivity();
      break;

    default:
      break;
    }
  }

  @Override
  public void onBackPressed() {
    // Relaunches the splash screen only when the back arrow is showing and the screen came from a
    // topic or notification and is the last instance.
    if (isBackBtn && (mIsFromTopic || mIsNotification)) {
      if (mRunningCount <= 1) {
        startSplashActivity();
      }
    }
    super.onBackPressed();
  }

  private void testStartRecord() {
    Intent intent = new Intent();
    intent.setClass(this, MediaRecorderActivity.class);
    startActivity(intent);
  }

  private void startQR() {
    // 打开扫描界面扫描条形码或二维码
    Intent intent = new Intent();
    intent.setClass(this, CaptureActivity.class);
    // CLEAR_TOP closes any activities above an existing scanner instance in the task instead of
    // stacking a new one.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivityForResult(intent, SCANNING_REQUEST_CODE);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards every result to CallbackContext after the default handling.
    CallbackContext.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Fetches and parses the discount card on a background thread; the result is applied on the UI
   * thread, and an empty reply or failed parse adds no page.
   */
  private class GetDiscountCardThread extends Thread {
    private String TAG = GetDiscountCardThread.class.getSimpleName();

    private CQDiscountCard discountCard = null;

    public void run() {
      String content = new HttpInterface().getDiscountCardList();
      if (!TextUtils.isEmpty(content)) {
        Log.d(TAG, "getDiscountCardList, " + content);
        discountCard = new CQDiscountCard();
        if (!discountCard.parse(content)) {
          Log.e(TAG, "GetDiscountCardThread, parseContentList failed.");
          return;
        }
        // Posted to the UI thread, where it runs after the current loadPagerView finishes, so
        // mContentAdapter is already set when updateDiscountUI runs.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            updateDiscountUI(discountCard);
          }
        });
      } else {
        Log.e(TAG, "getDiscountCardList, content is Empty." + content);
      }
    }
  }

  private void updateDiscountUI(CQDiscountCard discountCard) {
    // Inserted at index 1, right after the cover card, which shifts every later card one position
    // to the right.
    mCards.add(1, discountCard);
    LayoutInflater inflater = getLayoutInflater();
    /**
     * 1.加载动态布局
     * 2.加载具体的卡片内容布局.
     */
    // 折扣卡片布局
    View view = inflater.inflate(R.layout.ui_card_viewpager_discount, null);
    LinearLayout card_item = (LinearLayout) view.findViewById(R.id.card_item_layout);
    View discountView = inflater.inflate(R.layout.ui_card_discount, null);
    card_item.addView(discountView);

    discountCard.view = view;
    loadContentItem(discountCard.view, discountCard);
    // The adapter shares mCards, so notifying it is enough for the new page to appear; the dots
    // are then rebuilt to match the new size.
    mContentAdapter.notifyDataSetChanged();
    loadPageIndicator(mCards.size());
  }

  private void startActivityDetail(final CQActivity activity) {
  }

  private void startTopicsActivity() {
    Intent intent = new Intent(mContext, TopicListActivity.class);
    startActivity(intent);
  }

  private void startSplashActivity() {
    Intent intent = new Intent(this, SplashActivity.class);
    // NEW_TASK lets the splash screen start even while this activity is finishing.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  /**
   * Dims, darkens and blurs a copy of the given bitmap off the UI thread, then sets it as the
   * background on the UI thread.
   */
  private class BlurThread extends Thread {
    private Bitmap preBlurBitmap = null;

    public BlurThread(Bitmap bitmap) {
      preBlurBitmap = bitmap;
    }

    public void run() {
      if (preBlurBitmap == null) {
        Log.e(TAG, String.format("BlurThread, mBitmap is null."));
        return;
      }
      int brightness = -50; // -255...255
      float saturation = 1.5f; // 0...10 0是黑白
      ColorMatrix cMatrix = new ColorMatrix();
      cMatrix.setSaturation(saturation);

      // Row-major 4x5 matrix: R, G and B pass through unchanged plus brightness, and alpha is
      // kept. For example, the pixel (200, 120, 40) becomes (150, 70, 0), since negative values
      // are clamped to 0.
      float[] mat = new float[] {
          1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0,
          1, 0, brightness, 0, 0, 0, 1, 0};
      // set replaces the whole matrix, including the saturation entries set just above.
      cMatrix.set(mat);
      Paint paint = new Paint();
      paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
      final Bitmap dstBitmap =
          Bitmap.createBitmap(preBlurBitmap.getWidth(), preBlurBitmap.getHeight(),
              Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(dstBitmap);
      canvas.drawBitmap(preBlurBitmap, 0, 0, paint);
      // Lays gray (50, 50, 50) at alpha 150 of 255, about 59 percent opacity, over the filtered
      // image.
      canvas.drawARGB(150, 50, 50, 50);
      // The returned value is not used; dstBitmap is the bitmap that gets shown.
      ImageBlur.blurBitMap(dstBitmap, 70);
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (dstBitmap != null) {
            Log.d(TAG, String.format("BlurThread, refresh blur background."));
            mBlurImage.setImageBitmap(dstBitmap);
          }

        }
      });
    }
  }

  public CQActivity getCQActivity() {
    return mActivity;
  }

  public boolean isFromTopic() {
    return mIsFromTopic;
  }

  public boolean isFromNotification() {
    return mIsNotification;
  }

  /**
   * Returns the static instance count shared by every MainActivity.
   */
  public int getRunningCount() {
    return mRunningCount;
  }

  /**
   * Returns -1 when the string is not JSON or has no integer activityId.
   */
  private int getActivityId(String jsonString) {
    int activityId = -1;
    try {
      JSONObject json = new JSONObject(jsonString);
      activityId = json.getInt("activityId");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return activityId;
  }

  /**
   * Returns null if the JSON is invalid or lacks either activityId or overtime, so callers must
   * check for null.
   */
  private XMPushData parseXMPushData(String jsonString) {
    XMPushData xmPushData = new XMPushData();
    try {
      JSONObject json = new JSONObject(jsonString);
      xmPushData.activityId = json.getInt("activityId");
      xmPushData.overtime = json.getLong("overtime");
    } catch (JSONException e) {
      xmPushData = null;
      e.printStackTrace();
    }
    return xmPushData;
  }

  /**
   * activityId starts at -1; overtime is compared by isToday as seconds since the epoch.
   */
  private class XMPushData {
    public int activityId = -1;
    public long overtime;
  }

  /**
   * Waits for a connectivity change that brings an available network, then unregisters itself,
   * clears mNetworkReceiver so onDestroy does not unregister it again, and restarts the fetch.
   */
  private class NetworkReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(
            Context.CONNECTIVITY_SERVICE);
          NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();

          if (netInfo != null && netInfo.isAvailable()) {
            unregisterReceiver(this);
            mNetworkReceiver = null;
            new GetActivityDetailTask().start();
          }
      }
    }

  };

}
