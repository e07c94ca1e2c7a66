/*
 * Stand-in for the Chuanqing app server, which is not served: a plain JDK HttpServer that answers
 * the paths com.elravan.chuanqing.http.HttpInterface uses, computing each answer from data.json
 * in its folder, and serving that folder's images/. Likes are counted per card and signed-in users
 * kept by openid, in memory. Strings in the data that start with "/" are server paths and are
 * answered as url() + path, since the port is chosen at start. A path that an entry gives as its
 * page (productUrl, productLink, AndroidUrl, webUrl) is answered with a small HTML page computed
 * from that entry.
 * JSON is read and written with org.json, which comes with android-all (on the classpath of the
 * build and the tests); to run main on its own, put android-all on the classpath too.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    private final HttpServer mServer;
    private final File mDir;
    private final JSONObject mData;
    private final Map<Integer, Integer> mLikes = new HashMap<Integer, Integer>();
    private final Map<String, Map<String, String>> mUsers = new HashMap<String, Map<String, String>>();

    private StubServer(int port, File dir) throws IOException, JSONException {
        mDir = dir;
        mData = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), "UTF-8"));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    /** Starts a server on port (0: any free port) with the data and images in dir. */
    public static StubServer start(int port, File dir) throws IOException {
        StubServer s;
        try {
            s = new StubServer(port, dir);
        } catch (JSONException e) {
            throw new IOException("bad data.json: " + e);
        }
        s.mServer.start();
        return s;
    }

    public String url() {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized int likes(int cardId) {
        Integer n = mLikes.get(cardId);
        return n == null ? 0 : n;
    }

    /** The fields the app reported for this openid, or null when it never signed in. */
    public synchronized Map<String, String> user(String openId) {
        return mUsers.get(openId);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        int status = 200;
        byte[] body;
        try {
            Object data = null;
            if (path.startsWith("/images/") && !path.contains("..")) {
                File image = new File(new File(mDir, "images"), path.substring("/images/".length()));
                if (image.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                    return;
                }
            } else if (path.equals("/activity/latest")) {
                data = latest();
            } else if (path.equals("/activity/detail")) {
                data = activity(intParam(params, "activityId"));
            } else if (path.equals("/topic/list")) {
                data = mData.getJSONArray("topics");
            } else if (path.equals("/topic/activities")) {
                data = topicActivities(intParam(params, "topicId"));
            } else if (path.equals("/discount/list")) {
                data = discountCards();
            } else if (path.equals("/card/like")) {
                data = like(intParam(params, "cardId"));
            } else if (path.equals("/user/oauth") && params.containsKey("openId")) {
                synchronized (this) {
                    mUsers.put(params.get("openId"), params);
                }
                data = new JSONObject().put("openId", params.get("openId"));
            } else {
                String page = page(path);
                if (page != null) {
                    send(exchange, 200, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
                    return;
                }
            }
            if (data == null) {
                status = 404;
                data = "not found";
            }
            body = new JSONObject().put("data", withServerUrls(data)).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            status = 500;
            body = e.toString().getBytes("UTF-8");
        }
        send(exchange, status, "application/json; charset=UTF-8", body);
    }

    private JSONObject latest() throws JSONException {
        JSONArray activities = mData.getJSONArray("activities");
        JSONObject latest = null;
        for (int i = 0; i < activities.length(); i++) {
            JSONObject a = activities.getJSONObject(i);
            if (latest == null || a.getLong("createTime") > latest.getLong("createTime")) {
                latest = a;
            }
        }
        return latest == null ? null : activity(latest.getInt("activityId"));
    }

    /** The activity with its topic object in place of its topicId. */
    private JSONObject activity(int activityId) throws JSONException {
        JSONArray activities = mData.getJSONArray("activities");
        for (int i = 0; i < activities.length(); i++) {
            JSONObject a = activities.getJSONObject(i);
            if (a.getInt("activityId") == activityId) {
                JSONObject result = new JSONObject(a.toString());
                result.put("topic", topic(result.remove("topicId")));
                return result;
            }
        }
        return null;
    }

    private JSONObject topic(Object topicId) throws JSONException {
        JSONArray topics = mData.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            if (String.valueOf(topics.getJSONObject(i).get("topicId")).equals(String.valueOf(topicId))) {
                return topics.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray topicActivities(int topicId) throws JSONException {
        if (topic(topicId) == null) {
            return null;
        }
        JSONArray activities = mData.getJSONArray("activities");
        JSONArray result = new JSONArray();
        for (int i = 0; i < activities.length(); i++) {
            if (activities.getJSONObject(i).getInt("topicId") == topicId) {
                result.put(activity(activities.getJSONObject(i).getInt("activityId")));
            }
        }
        return result;
    }

    /** Discount cards that have not ended; "secondsLeft" in the data sets the deadline from now. */
    private JSONArray discountCards() throws JSONException {
        JSONArray cards = mData.getJSONArray("discountCards");
        JSONArray result = new JSONArray();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = new JSONObject(cards.getJSONObject(i).toString());
            card.put("onlineTime", now);
            card.put("deadline", now + card.getLong("secondsLeft"));
            card.remove("secondsLeft");
            result.put(card);
        }
        return result;
    }

    /** Counts a like for a card the data holds; null (404) for any other card. */
    private JSONObject like(int cardId) throws JSONException {
        JSONArray cards = activityCards();
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getInt("cardId") == cardId) {
                synchronized (this) {
                    mLikes.put(cardId, likes(cardId) + 1);
                }
                return new JSONObject().put("cardId", cardId).put("likes", likes(cardId));
            }
        }
        return null;
    }

    /** The cards of every activity in the data. */
    private JSONArray activityCards() throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray activities = mData.getJSONArray("activities");
        for (int i = 0; i < activities.length(); i++) {
            JSONArray cards = activities.getJSONObject(i).getJSONArray("cards");
            for (int j = 0; j < cards.length(); j++) {
                result.put(cards.get(j));
            }
        }
        return result;
    }

    /** The HTML page of the card or product that gives path as a page; null when none does. */
    private String page(String path) throws JSONException {
        JSONArray entries = activityCards();
        JSONArray discounts = mData.getJSONArray("discountCards");
        for (int i = 0; i < discounts.length(); i++) {
            entries.put(discounts.get(i));
            JSONArray products = discounts.getJSONObject(i).getJSONArray("products");
            for (int j = 0; j < products.length(); j++) {
                entries.put(products.get(j));
            }
        }
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            for (String key : new String[] {"productUrl", "productLink", "AndroidUrl", "webUrl"}) {
                if (path.equals(e.optString(key, null))) {
                    return html(e);
                }
            }
        }
        return null;
    }

    /** The entry's title, or seller·productName, with its overview and prices where it has them. */
    private static String html(JSONObject e) throws JSONException {
        String title = e.has("seller")
                ? e.getJSONObject("seller").getString("name") + "·" + e.getString("productName")
                : e.optString("title", e.optString("cardName"));
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        if (e.has("overview")) {
            html.append("<p>").append(e.getString("overview")).append("</p>");
        }
        if (e.has("cqPrice")) {
            html.append("<p>¥").append(e.get("cqPrice")).append(" <s>¥")
                    .append(e.get("originPrice")).append("</s></p>");
        }
        return html.append("</body></html>").toString();
    }

    /** A copy of value where every string starting with "/" becomes url() + that path. */
    private Object withServerUrls(Object value) throws JSONException {
        if (value instanceof String && ((String) value).startsWith("/")) {
            return url() + value;
        } else if (value instanceof JSONObject) {
            JSONObject copy = new JSONObject();
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                String key = keys.next();
                copy.put(key, withServerUrls(((JSONObject) value).get(key)));
            }
            return copy;
        } else if (value instanceof JSONArray) {
            JSONArray copy = new JSONArray();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                copy.put(withServerUrls(((JSONArray) value).get(i)));
            }
            return copy;
        }
        return value;
    }

    /** Query and form parameters together. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        String query = exchange.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query) + "&" + body.toString("UTF-8");
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static int intParam(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the stand-in on port args[0] (default 8080) with the data in this folder. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server");
        StubServer s = start(port, dir);
        System.out.println("Chuanqing stub server at " + s.url() + " serving " + dir);
    }
}
