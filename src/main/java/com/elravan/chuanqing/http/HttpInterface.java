package com.elravan.chuanqing.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the Chuanqing server. Each getter returns the answer's body, or "" when the request
 * fails. The server's address is the system property "chuanqing.server".
 */
public class HttpInterface {
    private String TAG = HttpInterface.class.getSimpleName();
    private static final int TIMEOUT = 10000;

    /**
     * Read once per instance, so a change to the property reaches only instances created after it.
     */
    private String mServer = getServer();

    /** The server's address: the system property "chuanqing.server", this machine by default. */
    public static String getServer() {
        return System.getProperty("chuanqing.server", "http://localhost:8080");
    }

    /** The latest activity. */
    public String getActivityDetail() {
        return get("/activity/latest");
    }

    public String getActivityDetail(int activityId) {
        return get("/activity/detail?activityId=" + activityId);
    }

    public String getTopicList() {
        return get("/topic/list");
    }

    public String getActivityListByTopicId(int topicId) {
        return get("/topic/activities?topicId=" + topicId);
    }

    public String getDiscountCardList() {
        return get("/discount/list");
    }

    /** true when the server took the like. */
    public boolean likeCard(int cardId) {
        // Any non-empty body counts as taken. An empty 200 body, another status or an I/O error
        // all read as not taken.
        return !TextUtils.isEmpty(post("/card/like", "cardId=" + cardId));
    }

    /** Reports a signed-in user; returns the server's answer, "" when the request fails. */
    public String oauthUser(String openId, String nickName, String headUrl, String email,
            String gender, String phone, String userType, String clientType) {
        // Values are URL-encoded as UTF-8, so "&" or "=" inside a nickname cannot split a field. A
        // null field is sent as an empty value.
        String body = "openId=" + encode(openId) + "&nickName=" + encode(nickName)
                + "&headUrl=" + encode(headUrl) + "&email=" + encode(email)
                + "&gender=" + encode(gender) + "&phone=" + encode(phone)
                + "&userType=" + encode(userType) + "&clientType=" + encode(clientType);
        return post("/user/oauth", body);
    }

    private String get(String path) {
        return request(path, null);
    }

    private String post(String path, String body) {
        return request(path, body);
    }

    /** A GET, or a form POST when body is not null; the answer's body, "" when it fails. */
    private String request(String path, String body) {
        HttpURLConnection conn = null;
        try {
            conn = open(path);
            if (body != null) {
                // The method and the output flag must be set before getOutputStream, which starts
                // the request.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                // These bytes match the charset declared in Content-Type above.
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            return read(conn);
        } catch (IOException e) {
            // MalformedURLException is an IOException, so a bad server address also gives "".
            // Runtime exceptions are not caught.
            Log.e(TAG, path + " failed: " + e);
            return "";
        } finally {
            if (conn != null) {
                // Runs on success and on failure alike, after the body has been read.
                conn.disconnect();
            }
        }
    }

    private HttpURLConnection open(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(mServer + path).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /** The body of a 200 answer, "" for any other status. */
    private String read(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Only 200 counts, so 201 or 204 also give "".
        if (code != HttpURLConnection.HTTP_OK) {
            Log.e(TAG, conn.getURL() + " answered " + code);
            return "";
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Always decoded as UTF-8, whatever charset the answer declares.
        return bytes.toString("UTF-8");
    }

    private String encode(String value) {
        try {
            // A null value becomes an empty one. Every Java platform supports UTF-8, so the catch
            // is not reached in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
