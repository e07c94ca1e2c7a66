/*
 * Model of one activity with its cards and optional topic, filled from JSON and turned into a
 * database row. parse(String) unwraps the top-level "data" object and passes it to
 * parse(JSONObject), which reads the required fields and then the optional "cards" array and
 * "topic" object. parseCards picks a BaseCard subclass for each entry by its "type" code. Any
 * JSONException is caught and turned into a false result.
 */
package com.elravan.chuanqing.v2.ui;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CQActivity {
    private String TAG = CQActivity.class.getSimpleName();
    public int activityId;
    public long createTime;
    public String logoUrl;
    public String title;
    public List<BaseCard> cards;
    public CQTopic topic;
    /**
     * Only the four scalar fields go into the row; cards and topic are not part of it.
     */
    public ContentValues toValues() {
        ContentValues result = new ContentValues();
        result.put("activityId", activityId);
        result.put("createTime", createTime);
        result.put("logoUrl", logoUrl);
        result.put("title", title);
        return result;
    }
    
    public boolean parse(String content) {
        // False covers malformed text, a missing "data" object and any failure inside the nested
        // parse.
        boolean ret = false;
        try {
            JSONObject json = new JSONObject(content);
            JSONObject jsonData = json.getJSONObject("data");
            ret = parse(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    public boolean parse(JSONObject jsonData) {
        boolean ret = false;
        try {
            activityId = jsonData.getInt("activityId");
            createTime = jsonData.getLong("createTime");
            logoUrl = jsonData.getString("logoUrl");
            title = jsonData.getString("title");
            // Without a "cards" key the list is left as it was, which is null on a fresh object.
            if(jsonData.has("cards")) {
                JSONArray jsonCards = jsonData.getJSONArray("cards");
                cards = parseCards(jsonCards);
            }
            if(jsonData.has("topic")) {
                JSONObject jsonTopic = jsonData.getJSONObject("topic");
                topic = new CQTopic();
                topic.parse(jsonTopic);
            }
            // Reached only when every required read succeeded; a card that fails to parse throws
            // out of parseCards, so the result is false and cards stays unassigned.
            ret = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    public List<BaseCard> parseCards(JSONArray jsonCards) throws JSONException {
        List<BaseCard> cards = new ArrayList<BaseCard>();
        BaseCard card = null;
        // The discount type 7 and cover type 100 are not built here and are skipped like any other
        // unsupported type.
        for (int i = 0; i < jsonCards.length(); i++) {
            JSONObject jsonCard = jsonCards.getJSONObject(i);
            int type = jsonCard.getInt("type");
            // For types [1, 7, 3] the result holds an ImageCard and then a VideoCard, and type 7
            // is logged.
            if(type == BaseCard.CARD_TYPE_APP) {
                card = new AppCard();
                card.parse(jsonCard);
            } else if(type == BaseCard.CARD_TYPE_IMAGE) {
                card = new ImageCard();
                card.parse(jsonCard);
            } else if(type == BaseCard.CARD_TYPE_MUSIC) {
                card = new MusicCard();
                card.parse(jsonCard);
            } else if(type == BaseCard.CARD_TYPE_VIDEO) {
                card = new VideoCard();
                card.parse(jsonCard);
            } else if(type == BaseCard.CARD_TYPE_WORDS) {
                card = new WordsCard();
                card.parse(jsonCard);
            } else {
                Log.e(TAG, String.format("type(%d) is not supported.", type));
                continue;
            }
            cards.add(card);
        }
        return cards;
    }
}
