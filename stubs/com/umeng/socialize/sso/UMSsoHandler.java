// Stand-in for the social SDK (com.umeng.socialize), which is not served: a platform's sign-in
// handler; addToSocialSDK registers it so that getConfig().getSsoHandler(requestCode) finds it.
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.utils.Log;

public abstract class UMSsoHandler {
    protected final Context mContext;
    protected final String mAppId;
    protected final String mAppKey;

    protected UMSsoHandler(Context context, String appId, String appKey) {
        mContext = context;
        mAppId = appId;
        mAppKey = appKey;
    }

    public abstract SHARE_MEDIA getTargetPlatform();

    /** The request code of the platform's sign-in screen, which picks this handler. */
    public abstract int getRequestCode();

    public void addToSocialSDK() {
        SocializeConfig.getConfig().addSsoHandler(this);
    }

    /** The stand-in signs in without a platform screen, so a result only gets logged. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.d("UMSsoHandler", getTargetPlatform() + " result " + requestCode + "/" + resultCode);
    }
}
