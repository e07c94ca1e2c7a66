/*
 * Drives a login screen that shows a three-page swipeable guide above social login buttons and
 * runs an OAuth login through the Umeng social SDK. onCreate builds the indicator dots, the guide
 * image data and the pager views, then registers the WeChat and QQ handlers with the SDK. A click
 * on QQ or WeChat shows a spinner and starts authorization. On success the platform profile is
 * fetched, the open id is added to it, the data is saved through Utils, and the activity finishes
 * with RESULT_OK. onActivityResult hands results back to the matching SSO handler so the SDK can
 * complete a login that went through another app.
 */
package com.elravan.chuanqing.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.util.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoginActivity extends Activity implements View.OnClickListener{

    private Context mContext = null;
    protected ProgressDialog mProgressDialog;
    /**
     * Top and bottom image resource pairs, one per guide page, filled by loadPageViewData and read
     * by position in the adapter.
     */
    private List<LoginGuidePics> mGuidePics;
    private ViewPager mViewPager;
    private ArrayList<View> mContentViews;
    private ContentPageAdapter mContentAdapter;
    private ContentPageChangeListener mContentChangeListener;
    /**
     * One dot per page, created in loadPageIndicator; the dot of the selected page uses the
     * focused drawable.
     */
    private ImageView[] pageIndicatorViews;

    /**
     * Social service used for authorization, profile fetch and SSO result lookup; it is set in
     * onCreate, and the later calls need it to be non-null.
     */
    private UMSocialService mController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mContext = this;
        setContentView(R.layout.ui_login);

        mGuidePics = new ArrayList<LoginGuidePics>();
        mViewPager = (ViewPager) findViewById(R.id.guidePages);

        Button btn_start = (Button) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);

        ImageView image_close = (ImageView) findViewById(R.id.image_close);
        image_close.setOnClickListener(this);

        mContentChangeListener = new ContentPageChangeListener();
        mViewPager.setOnPageChangeListener(mContentChangeListener);

        // Must run after the pager is looked up, because the adapter is set on mViewPager at the
        // end of loadPagerView.
        loadPagerView();



        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_weibo).setOnClickListener(this);


        // Registers WeChat with the social SDK using the app id and secret given here, before any
        // click can ask for the WEIXIN platform.
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        wxHandler.addToSocialSDK();


        // Registers QQ SSO with the SDK, so QQ login and its activity result can be handled.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();


        // The same service instance is used later by authVerify and onActivityResult.
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

        // Only the QQ, WeChat and close views have cases here; clicks on other views that have
        // this listener do nothing.
        switch (view.getId())
        {
            case R.id.login_qq:
                authVerify(SHARE_MEDIA.QQ);
                break;
            case R.id.login_wechat:
                authVerify(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.image_close:
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK looks up the SSO handler registered for this request code. If there is none, the
        // result is passed only to the superclass.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }



    private void loadPagerView() {
        // The page count sets both the number of dots and the number of inflated pages.
        // loadPageViewData adds exactly three entries, and the adapter reads
        // mGuidePics.get(position) for each page, so all three counts must stay equal.
        int viewCount = 3;
        loadPageIndicator(viewCount);
        // Appends to mGuidePics, so a second call to loadPagerView would leave six entries behind
        // three pages.
        loadPageViewData();

        mContentViews = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < viewCount; i++) {
            // Inflated with no parent because instantiateItem adds each page to the pager
            // container itself.
            View contentView = inflater.inflate(R.layout.ui_login_guide_page, null);
            mContentViews.add(contentView);
        }

        mContentAdapter = new ContentPageAdapter(mContentViews, mGuidePics);
        mViewPager.setAdapter(mContentAdapter);
    }

    private void loadPageViewData() {

        LoginGuidePics guidePic0 = new LoginGuidePics(
                R.drawable.guide_title_0,
                R.drawable.guide_0);
        mGuidePics.add(guidePic0);

        LoginGuidePics guidePic1 = new LoginGuidePics(
                R.drawable.guide_title_1,
                R.drawable.guide_1);
        mGuidePics.add(guidePic1);

        LoginGuidePics guidePic2 = new LoginGuidePics(
                R.drawable.guide_title_2,
                R.drawable.guide_2);
        mGuidePics.add(guidePic2);

    }

    private void loadPageIndicator(int pageCount) {
        pageIndicatorViews = new ImageView[pageCount];
        LinearLayout indicatorView = (LinearLayout) findViewById(R.id.page_indicator);
        for (int i = 0; i < pageIndicatorViews.length; i++) {
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 30 px left margin between dots; the first dot gets it too.
            margin.setMargins(30, 0, 0, 0);
            ImageView imageView = new ImageView(this);
            // Page 0 is shown first, so its dot starts focused.
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.page_indicator_grey_focused);
            } else {
                imageView.setBackgroundResource(R.drawable.page_indicator_grey_unfocused);
            }
            pageIndicatorViews[i] = imageView;
            indicatorView.addView(pageIndicatorViews[i], margin);
        }
    }

    class ContentPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Marks the selected dot focused and every other dot unfocused. For example, position
            // 1 of 3 gives unfocused, focused, unfocused.
            int pageCount = pageIndicatorViews.length;
            for (int i = 0; i < pageCount; i++) {
                pageIndicatorViews[position].setBackgroundResource(R.drawable.page_indicator_grey_focused);
                if (position != i) {
                    pageIndicatorViews[i].setBackgroundResource(R.drawable.page_indicator_grey_unfocused);
                }
            }
        }
    }

    /**
     * Binds one guide entry's two drawables into a page's top and bottom image views.
     */
    private void loadContentItem(View view, LoginGuidePics model) {
        ImageView imageTop = (ImageView) view.findViewById(R.id.image_guide_top);
        imageTop.setImageResource(model.topPicId);
        ImageView imageBottom = (ImageView) view.findViewById(R.id.image_guide_bottom);
        imageBottom.setImageResource(model.bottomPicId);
    }

    /**
     * Serves the prebuilt page views. The count is the size of the view list, and the view at each
     * position is bound to the guide entry at the same index.
     */
    class ContentPageAdapter extends PagerAdapter {
        private ArrayList<View> mAdapterViews;
        private List<LoginGuidePics> mData;

        public ContentPageAdapter(ArrayList<View> views, List<LoginGuidePics> datas) {
            mAdapterViews = views;
            mData = datas;
        }

        @Override
        public int getCount() {
            return mAdapterViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, because instantiateItem returns the view as its
            // key object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the stored view but keeps it in the list, so the same view is added again
            // when the page comes back into range.
            container.removeView(mAdapterViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mAdapterViews.get(position);
            container.addView(view);

            // Images are set again each time a page is instantiated, not only once.
            loadContentItem(view, mData.get(position));

            return view;
        }

    }

    /**
     * Holds the drawable ids for one guide page: the top image and the bottom image.
     */
    private class LoginGuidePics {

        private int topPicId;
        private int bottomPicId;

        public LoginGuidePics(int topPicId, int bottomPicId) {
            this.topPicId = topPicId;
            this.bottomPicId = bottomPicId;
        }
    }

    private void authVerify(final SHARE_MEDIA authName)
    {
        // A new spinner is created for each attempt. It is dismissed on auth error, on cancel, or
        // when the profile fetch completes, but not when authorization itself completes.
        mProgressDialog = new ProgressDialog(LoginActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置风格为圆形进度条
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题
        mProgressDialog.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();

        mController.doOauthVerify(mContext, authName, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                LoginActivity.this.mProgressDialog.dismiss();

            }

            @Override
            public void onComplete(Bundle value, final SHARE_MEDIA platform) {
                // Taken from the auth result bundle so it can be added to the profile map fetched
                // next.
                final String openId = value.getString("openid");
                // The profile is fetched only after authorization completes, and for the same
                // platform that was authorized.
                mController.getPlatformInfo(LoginActivity.this.mContext, authName, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Dismissed before the status check, so the spinner closes on both success
                        // and failure of the fetch.
                        mProgressDialog.dismiss();
                        // Only status 200 with a non-null map counts as success. Any other result
                        // is only logged, and the activity stays open.
                        if(status == 200 && info != null){
                            StringBuilder sb = new StringBuilder();
                            Set<String> keys = info.keySet();
                            for(String key : keys){
                                // Logs each profile entry as a key=value line. Every value must be
                                // non-null, because toString is called on each.
                                sb.append(key+"="+info.get(key).toString()+"\r\n");
                            }
                            Log.d("TestData",sb.toString());
                            // Adds the open id to the same map that is saved, replacing any openid
                            // entry the profile already had.
                            info.put("openid", openId);

                            Utils.saveUserInfoToFile(mContext, info, authName);
                            Intent intent = new Intent();
                            // The result intent has no extras; the profile is passed on only
                            // through the file written above.
                            setResult(RESULT_OK, intent);
                            finish();
                        }else{
                            Log.d("TestData","发生错误："+status);
                        }
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                LoginActivity.this.mProgressDialog.dismiss();
            }
        });
    }


}
