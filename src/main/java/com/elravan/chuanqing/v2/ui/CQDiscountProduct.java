/*
 * Holds one discounted product and fills it from JSON. parse returns true only when every key read
 * is present and the nested seller parses too, and CQDiscountCard uses that result to keep or drop
 * the product.
 */
package com.elravan.chuanqing.v2.ui;

import org.json.JSONException;
import org.json.JSONObject;

public class CQDiscountProduct {
    public int cardId;
    public int cqPrice;
    public long created;
    public int id;
    public String image;
    public int originPrice;
    public long productId;
    public String productLink;
    public String productName;
    public CQDiscountSeller seller;

    public boolean parse(JSONObject jsonProduct) {
        boolean ret = false;
        try {
            cardId = jsonProduct.getInt("cardId");
            // Both prices are whole numbers, so the saving the adapter shows is an integer
            // difference.
            cqPrice = jsonProduct.getInt("cqPrice");
            originPrice = jsonProduct.getInt("originPrice");
            productId = jsonProduct.getLong("productId");
            image = jsonProduct.getString("image");
            productLink = jsonProduct.getString("productLink");
            productName = jsonProduct.getString("productName");
            
            // A seller missing "name" fails the product too.
            JSONObject jsonSeller = jsonProduct.getJSONObject("seller");
            seller = new CQDiscountSeller();
            ret = seller.parse(jsonSeller);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
