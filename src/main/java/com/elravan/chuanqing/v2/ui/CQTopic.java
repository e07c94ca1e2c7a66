/*
 * Holds one topic's logo URL, overview, title and numeric id, fills them from a JSON object, and
 * writes them back as ContentValues under the same four key names, so parse and toValues cover the
 * same fields.
 */
package com.elravan.chuanqing.v2.ui;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class CQTopic {
  public String logoUrl;
  public String overview;
  public String title;
  public int topicId;

  public ContentValues toValues() {
    ContentValues result = new ContentValues();
    result.put("logoUrl", this.logoUrl);
    result.put("overview", this.overview);
    result.put("title", this.title);
    result.put("topicId", this.topicId);
    return result;
  }

  /**
   * Throws JSONException when any of the four keys is missing or cannot be converted; it never
   * returns false.
   */
  public boolean parse(JSONObject jsonTopic)
    throws JSONException
  {
    this.logoUrl = jsonTopic.getString("logoUrl");
    this.overview = jsonTopic.getString("overview");
    this.title = jsonTopic.getString("title");
    this.topicId = jsonTopic.getInt("topicId");
    return true;
  }
}
