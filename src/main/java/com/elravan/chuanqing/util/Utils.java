package com.elravan.chuanqing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elravan.chuanqing.http.HttpInterface;
import com.elravan.chuanqing.ui.UserInfo;
import com.elravan.chuanqing.v2.ui.DetailActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Helpers shared by the screens and cards: the stored user, bitmaps, typefaces, the app version,
 * dates, the network state, the launched flag and the product page.
 */
public class Utils {
	
	private static String TAG = Utils.class.getSimpleName();
	
	/** The signed-in user lives in the "userinfo" preferences, under the keys MyCollectionActivity uses. */
	private static final String PREFS_USER = "userinfo";
	private static final String KEY_OPENID = "openid";
	private static final String KEY_NICKNAME = "nickname";
	private static final String KEY_HEADIMGURL = "headimgurl";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_USERTYPE = "usertype";
	
	/**
	 * Kept in its own file so that clearUserInfo, which empties all of "userinfo", leaves the
	 * launched flag alone.
	 */
	private static final String PREFS_LAUNCH = "launch";
	private static final String KEY_LAUNCHED = "launched";
	
	private static final String FONT_TITLE = "fonts/DejaVuSerif.ttf";
	private static final String FONT_TEXT = "fonts/DejaVuSans.ttf";
	
	/**
	 * Each face is loaded once from the assets on first use and then shared by every later
	 * TextView.
	 */
	private static Typeface sTitleFace = null;
	private static Typeface sTextFace = null;
	
	/**
	 * Keeps the profile that the platform gave (nickname, headimgurl, sex) with the openid that
	 * LoginActivity added; the platform's name is the user type.
	 */
	public static void saveUserInfoToFile(Context context, Map<String, Object> info, SHARE_MEDIA platform) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE).edit();
		// A missing key is stored as "", so a profile without an openid reads back as no user.
		editor.putString(KEY_OPENID, valueOf(info, "openid"));
		editor.putString(KEY_NICKNAME, valueOf(info, "nickname"));
		editor.putString(KEY_HEADIMGURL, valueOf(info, "headimgurl"));
		// The platform's "sex" value is stored under the gender key.
		editor.putString(KEY_GENDER, valueOf(info, "sex"));
		// The enum constant's name, e.g. the same text for every user of one platform.
		editor.putString(KEY_USERTYPE, platform.name());
		// commit writes before returning, so a getUserInfoFromFile right after sees the new user.
		editor.commit();
	}
	
	private static String valueOf(Map<String, Object> info, String key) {
		Object value = info.get(key);
		return value == null ? "" : value.toString();
	}
	
	/** The stored user, or null when no one is signed in (no openid kept). */
	public static UserInfo getUserInfoFromFile(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
		String openId = prefs.getString(KEY_OPENID, "");
		if (TextUtils.isEmpty(openId)) {
			return null;
		}
		return new UserInfo(openId, prefs.getString(KEY_NICKNAME, ""), prefs.getString(KEY_HEADIMGURL, ""),
				prefs.getString(KEY_GENDER, ""), prefs.getString(KEY_USERTYPE, ""));
	}
	
	public static void clearUserInfo(Context context) {
		// Removes every key in the file, so getUserInfoFromFile then returns null.
		context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	/** Scales the bitmap to exactly width x height. */
	public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
		// Filtering smooths the result. The aspect ratio is not kept: 200x100 to 50x50 squeezes
		// the width by half more than the height.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
	
	/** A copy of the bitmap with its corners rounded by radius pixels; the corners are transparent. */
	public static Bitmap createRoundCornerImage(Bitmap bitmap, int radius) {
		// ARGB_8888 has the alpha channel the transparent corners need.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded shape must be drawn first. SRC_IN then keeps the bitmap's pixels only where
		// that shape is opaque.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The same rect as source and destination, so the bitmap is copied at its own size.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	
	/** The title face (card names, titles, the sign). */
	public static void applyTypeFace1(Context context, TextView textView) {
		if (sTitleFace == null) {
			sTitleFace = Typeface.createFromAsset(context.getAssets(), FONT_TITLE);
		}
		textView.setTypeface(sTitleFace);
	}
	
	/** The text face (overviews, details, dates). */
	public static void applyTypeFace2(Context context, TextView textView) {
		if (sTextFace == null) {
			sTextFace = Typeface.createFromAsset(context.getAssets(), FONT_TEXT);
		}
		textView.setTypeface(sTextFace);
	}
	
	/** The manifest's versionName, "" if it can't be read. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getVersion, " + e);
			return "";
		}
	}
	
	/** Formats a time given in seconds with the pattern, in the device's time zone. */
	public static String getDateToString(long seconds, String pattern) {
		// seconds * 1000 is long arithmetic, e.g. 1718236800 s gives 1718236800000 ms without
		// overflow. The default locale is used.
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}
	
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is null, which reads as not connected.
		return info != null && info.isConnected();
	}
	
	public static boolean isWifiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only an active Wi-Fi counts. While another network is the active one, this gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	public static boolean isLaunched(Context context) {
		// False until setLaunched(true) runs, e.g. after a fresh install or cleared data.
		return context.getSharedPreferences(PREFS_LAUNCH, Context.MODE_PRIVATE).getBoolean(KEY_LAUNCHED, false);
	}
	
	public static void setLaunched(Context context, boolean launched) {
		context.getSharedPreferences(PREFS_LAUNCH, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_LAUNCHED, launched).commit();
	}
	
	/**
	 * Shows the product's item page in DetailActivity. The e-commerce SDK that showed it is not
	 * served, so the page is the one the app's server keeps for the product: its address + "/product/"
	 * + itemId, as the data's productLink gives it.
	 */
	public static void showTaokeItemDetailByItemId(View view, Activity activity, long itemId) {
		Intent intent = new Intent(activity, DetailActivity.class);
		// The server is read on every call, e.g. item 5001 gives the server's address followed by
		// "/product/5001".
		intent.putExtra("url", HttpInterface.getServer() + "/product/" + itemId);
		activity.startActivity(intent);
	}
}
