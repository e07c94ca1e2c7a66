/*
 * Checks three groups of Utils helpers under Robolectric: formatting a time given in seconds in
 * the default time zone, reading connectivity from the ConnectivityManager's active network, and
 * saving, reading and clearing the signed-in user. network sets the connection state through the
 * manager's shadow. The date test restores the default zone in a finally block so other tests keep
 * theirs.
 */
package com.elravan.chuanqing.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elravan.chuanqing.ui.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void datesAreSecondsInTheDevicesZone() {
        // The default zone is global to the JVM, so it is put back even when an assertion fails.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            // 2024-06-12 16:00 UTC is already the 13th in Shanghai.
            assertEquals("06-13", Utils.getDateToString(1718208000L, "MM-dd"));
            // The argument is in seconds, not milliseconds; only the pattern differs from the
            // check before.
            assertEquals("13", Utils.getDateToString(1718208000L, "dd"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /**
     * A negative type clears the active network. Any other type installs a network of that type,
     * connected or disconnected to match the flag.
     */
    private void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void wifiAndOfflineChecks() {
        // Connected Wi-Fi passes both checks, connected mobile passes only isNetworkConnected, and
        // a disconnected or missing network passes neither.
        network(ConnectivityManager.TYPE_WIFI, true);
        assertTrue(Utils.isNetworkConnected(context));
        assertTrue(Utils.isWifiActive(context));
        network(ConnectivityManager.TYPE_MOBILE, true);
        assertTrue(Utils.isNetworkConnected(context));
        assertFalse(Utils.isWifiActive(context));
        network(ConnectivityManager.TYPE_WIFI, false);
        assertFalse(Utils.isNetworkConnected(context));
        assertFalse(Utils.isWifiActive(context));
        network(-1, false);
        assertFalse(Utils.isNetworkConnected(context));
        assertFalse(Utils.isWifiActive(context));
    }

    @Test
    public void storedUserAndNone() {
        // With nothing stored, the reader returns null.
        assertNull(Utils.getUserInfoFromFile(context));
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("openid", "oid-1");
        info.put("nickname", "青");
        info.put("headimgurl", "http://localhost/a.png");
        // sex goes in as the Integer 1 and comes back from getGender as the string "1".
        info.put("sex", 1);
        // The SHARE_MEDIA value is kept as the user type and read back as "QQ".
        Utils.saveUserInfoToFile(context, info, SHARE_MEDIA.QQ);
        UserInfo user = Utils.getUserInfoFromFile(context);
        assertEquals("oid-1", user.getOpenId());
        assertEquals("青", user.getNickName());
        assertEquals("http://localhost/a.png", user.getHeadUrl());
        assertEquals("1", user.getGender());
        assertEquals("QQ", user.getUserType());
        // The "userinfo" preferences are also what MyCollectionActivity reads.
        assertEquals("青", context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("nickname", ""));
        Utils.clearUserInfo(context);
        // After clearUserInfo the reader returns null again.
        assertNull(Utils.getUserInfoFromFile(context));
    }
}
