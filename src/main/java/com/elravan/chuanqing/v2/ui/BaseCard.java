/*
 * Shared base for the cards of an activity: parse fills the common fields from a JSON card,
 * toValues turns them into a database row, and loadContentView binds an already inflated view.
 * Binding copies card data into the share fields, records the activity and context, and wires two
 * buttons. Like posts to the server and records the card locally, and share opens the Umeng share
 * panel for WeChat, WeChat Moments and QQ. The liked2 flag is shared by the like path, the lookup
 * in ActivityDao and toValues.
 */
package com.elravan.chuanqing.v2.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.database.ActivityDao;
import com.elravan.chuanqing.http.HttpInterface;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCard {
    public static final String TAG = BaseCard.class.getSimpleName();
    /**
     * Type codes compared with the JSON "type" value when CQActivity.parseCards picks a subclass;
     * the cover code sits apart from the 1 to 7 range.
     */
    public static final int CARD_TYPE_COVER = 100;
    public static final int CARD_TYPE_IMAGE = 1;
    public static final int CARD_TYPE_MUSIC = 2;
    public static final int CARD_TYPE_VIDEO = 3;
    public static final int CARD_TYPE_WORDS = 4;
    public static final int CARD_TYPE_INTERACTION = 5;
    public static final int CARD_TYPE_APP = 6;
    public static final int CARD_TYPE_DISCOUNT = 7;
    
    public int cardId;
    public String cardName;
    public int type;
    public String imgUrl;
    public String overview;
    public String title;
    public View view;
    /**
     * 1 means liked, and any other value, including the default 0, counts as not liked. parse
     * never sets it, so it comes only from the like request or the local lookup.
     */
    public int liked2;
    public String webUrl;
    /**
     * Both are set in loadContentView and are null until then, so share must not be reached before
     * binding.
     */
    public MainActivity mActivity;
    public Context mContext;
    
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    
    /**
     * Start empty and are overwritten from the card fields when the view is bound; a subclass can
     * replace them after calling super.
     */
    protected String shareTitle = "";
    protected String shareContent = "";
    protected String shareWebUrl = "";
    protected String shareImageUrl = "";
    
    /**
     * The view field must already hold the inflated card layout, since its context and child
     * buttons are read here.
     */
    public void loadContentView(MainActivity activity) {
        shareImageUrl = imgUrl;
        shareTitle = cardName;
        shareContent = overview;
        shareWebUrl = webUrl;
        mActivity = activity;
        mContext = view.getContext();
        
        ImageView image_collect = (ImageView) view.findViewById(R.id.image_collect);
        image_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like(activity, v);
            }
        });
        // Starts before the share button is wired but finishes later on its own thread, so the red
        // icon may appear after the card is shown.
        loadLikeCardUI(activity);

        ImageView image_share = (ImageView) view.findViewById(R.id.image_share);
        image_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               share();
            }
        });
    }
    
    private void loadLikeCardUI(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database lookup runs off the main thread and only the icon change is posted
                // back, since views may be touched only on the UI thread. When the card is not
                // liked nothing happens and the layout's default icon stays.
                if(new ActivityDao(activity).hasLikeCard(cardId)) {
                    liked2 = 1;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateLikeUI();
                        }
                    });
                }
            }
        }).start();
    }
    
    public abstract String getCardLogoUrl();
    
    /**
     * All seven keys are required; the first missing one throws JSONException and leaves the
     * fields read so far set. It returns true whenever it returns normally.
     */
    public boolean parse(JSONObject jsonCard) throws JSONException {
        cardId = jsonCard.getInt("cardId");
        cardName = jsonCard.getString("cardName");
        imgUrl = jsonCard.getString("imgUrl");
        overview = jsonCard.getString("overview");
        title = jsonCard.getString("title");
        type = jsonCard.getInt("type");
        webUrl = jsonCard.getString("webUrl");
        return true;
    }
    
    public ContentValues toValues() {
        ContentValues result = new ContentValues();
        result.put("cardId", cardId);
        result.put("cardName", cardName);
        result.put("imgUrl", imgUrl);
        result.put("overview", overview);
        result.put("title", title);
        result.put("type", type);
        result.put("liked2", liked2);
        result.put("webUrl", webUrl);
        return result;
    }
    
    /**
     * Does nothing once liked2 is 1, so a liked card cannot be liked again or unliked.
     */
    private void like(final Activity activity, final View v) {
        if (liked2 != 1) {
            // The button stays disabled until the request ends, which keeps repeated taps from
            // sending a second request.
            v.setEnabled(false);
            
            final ImageView like = (ImageView) view.findViewById(R.id.image_collect);
            // The icon turns red before the server answers and turns back if the request fails.
            like.setImageResource(R.drawable.like_card_red);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final HttpInterface httpInterface = new HttpInterface();
                    // The network call blocks, which is why it runs on this worker thread.
                    final boolean success = httpInterface.likeCard(cardId);
                    if (success) {
                        // liked2 is set before the button is enabled again, and the local record
                        // is stored only after the server accepts the like.
                        liked2 = 1;
                        final ActivityDao activityDao = new ActivityDao(activity);
                        activityDao.insertLikeCard(cardId);
                    } else {
                        Log.e(TAG, "HttpInterface.likeCard failed.");
                    }
                    // Runs after success and failure alike, so the button is enabled again in both
                    // cases.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            v.setEnabled(true);
                            if (!success) {
                                like.setImageResource(R.drawable.like_card);
                            }
                        }
                    });
                }
            }).start();
        }
    }
    
    private void updateLikeUI() {
        // Only ever sets the red icon; it never restores the plain one.
        if (isLiked()) {
            ImageView like = (ImageView) view.findViewById(R.id.image_collect);
            like.setImageResource(R.drawable.like_card_red);
        }
    }

    private boolean isLiked() {
        return liked2 == 1;
    }
    
    private void addQQPlatform() {
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
    }
    
    private void addWXPlatform() {
        UMWXHandler wxHandler = new UMWXHandler(mContext, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(mContext, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }
    
    private void setShareContent() {
        // One image object built from the share image URL is reused by all three share contents.
        UMImage shareImage = new UMImage(mContext, shareImageUrl);
        
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(shareContent);
        weixinContent.setTitle(shareTitle);
        weixinContent.setTargetUrl(shareWebUrl);
        weixinContent.setShareMedia(shareImage);
        mController.setShareMedia(weixinContent);
        
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareTitle);
        circleMedia.setTitle(shareContent);
        circleMedia.setShareMedia(shareImage);
        circleMedia.setTargetUrl(shareWebUrl);
        mController.setShareMedia(circleMedia);
        
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(shareTitle);
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setShareImage(shareImage);
        qqShareContent.setTargetUrl(shareWebUrl);
        mController.setShareMedia(qqShareContent);
    }
    
    /**
     * Platforms are registered and the content set before the panel, limited to these three
     * platforms, is opened.
     */
    private void share() {
        addQQPlatform();
        addWXPlatform();
        setShareContent();
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ);
        mController.openShare(mActivity, false);
    }
}
