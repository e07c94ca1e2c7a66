// Stand-in for the social SDK (com.umeng.socialize), which is not served: sign-in, profile,
// sign-out and share.
// Sign-in answers for the account that the run gives: the system property
// "chuanqing.social.account" names a properties file with openid, nickname, headimgurl and sex.
// With no such account, sign-in reports an error. A sign-in is kept as a grant in the app's
// "umeng_socialize" preferences until deleteOauth revokes it.
// Share hands the content set for each chosen platform to Android's share chooser (ACTION_SEND).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.utils.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class UMSocialService {
    private String TAG = UMSocialService.class.getSimpleName();

    public static final String ACCOUNT_PROPERTY = "chuanqing.social.account";
    public static final String EXTRA_PLATFORM = "com.umeng.socialize.platform";
    public static final int STATUS_OK = 200;
    public static final int STATUS_NO_GRANT = 40001;

    private static final String GRANTS = "umeng_socialize";

    private final Map<SHARE_MEDIA, BaseShareContent> mShareContents = new HashMap<SHARE_MEDIA, BaseShareContent>();

    public SocializeConfig getConfig() {
        return SocializeConfig.getConfig();
    }

    /** Signs in the run's account on the platform; the Bundle holds its "openid". */
    public void doOauthVerify(final Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        new Thread() {
            @Override
            public void run() {
                final Properties account = readAccount();
                final String openId = account == null ? null : account.getProperty("openid");
                if (!TextUtils.isEmpty(openId)) {
                    grants(context).edit().putString(platform.name(), openId).commit();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(openId)) {
                            listener.onError(new SocializeException("no account given in "
                                    + ACCOUNT_PROPERTY), platform);
                        } else {
                            Log.d(TAG, platform + " signed in " + openId);
                            Bundle value = new Bundle();
                            value.putString("openid", openId);
                            listener.onComplete(value, platform);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * The signed-in account's profile (nickname, headimgurl, sex): status 200, or
     * STATUS_NO_GRANT and null when the platform holds no sign-in.
     */
    public void getPlatformInfo(final Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMDataListener listener) {
        listener.onStart();
        new Thread() {
            @Override
            public void run() {
                String openId = grants(context).getString(platform.name(), null);
                Properties account = readAccount();
                Map<String, Object> info = null;
                if (openId != null && account != null && openId.equals(account.getProperty("openid"))) {
                    info = new HashMap<String, Object>();
                    info.put("nickname", account.getProperty("nickname", ""));
                    info.put("headimgurl", account.getProperty("headimgurl", ""));
                    info.put("sex", account.getProperty("sex", ""));
                }
                final Map<String, Object> result = info;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(result == null ? STATUS_NO_GRANT : STATUS_OK, result);
                    }
                });
            }
        }.start();
    }

    /** Revokes the platform's sign-in; revoking one that is not there is a no-op. */
    public void deleteOauth(final Context context, final SHARE_MEDIA platform,
            final SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        new Thread() {
            @Override
            public void run() {
                grants(context).edit().remove(platform.name()).commit();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(STATUS_OK, new SocializeEntity());
                    }
                });
            }
        }.start();
    }

    /** Sets what is posted to the content's platform. */
    public void setShareMedia(BaseShareContent content) {
        mShareContents.put(content.getTargetPlatform(), content);
    }

    /**
     * Opens the share chooser: one ACTION_SEND per platform in getConfig().getPlatforms() with that
     * platform's content (subject title, text and link, stream the image). The first is the
     * chooser's target, the others its initial intents. The chooser is always shown, so the
     * flag is not used.
     */
    public void openShare(Activity activity, boolean directShare) {
        List<Intent> sends = new ArrayList<Intent>();
        for (SHARE_MEDIA platform : getConfig().getPlatforms()) {
            BaseShareContent content = mShareContents.get(platform);
            if (content == null) {
                continue;
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.putExtra(EXTRA_PLATFORM, platform.name());
            send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
            send.putExtra(Intent.EXTRA_TEXT, content.getShareContent() + "\n" + content.getTargetUrl());
            if (content.getShareImage() != null && !TextUtils.isEmpty(content.getShareImage().toUrl())) {
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, Uri.parse(content.getShareImage().toUrl()));
            } else {
                send.setType("text/plain");
            }
            sends.add(new LabeledIntent(send, activity.getPackageName(), platform.getLabel(), 0));
        }
        if (sends.isEmpty()) {
            android.util.Log.e(TAG, "openShare, no content for the chosen platforms.");
            return;
        }
        Intent chooser = Intent.createChooser(sends.remove(0), "分享到");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, sends.toArray(new Intent[sends.size()]));
        activity.startActivity(chooser);
    }

    private static SharedPreferences grants(Context context) {
        return context.getSharedPreferences(GRANTS, Context.MODE_PRIVATE);
    }

    /** The run's account, or null when none is given or it can't be read. */
    private Properties readAccount() {
        String path = System.getProperty(ACCOUNT_PROPERTY);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            Properties account = new Properties();
            account.load(new java.io.InputStreamReader(in, "UTF-8"));
            return account;
        } catch (IOException e) {
            android.util.Log.e(TAG, "readAccount, " + path + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
