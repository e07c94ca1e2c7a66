// Stand-in for the social SDK (com.umeng.socialize), which is not served: the WeChat handler;
// setToCircle(true) makes it the one for Moments.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 0x5758;
    public static final int REQUEST_CODE_CIRCLE = 0x5759;

    private boolean mToCircle = false;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(context, appId, appSecret);
    }

    public void setToCircle(boolean toCircle) {
        mToCircle = toCircle;
    }

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return mToCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }

    @Override
    public int getRequestCode() {
        return mToCircle ? REQUEST_CODE_CIRCLE : REQUEST_CODE;
    }
}
