/*
 * Seller of a discount product; parse returns false instead of throwing when "name" is missing.
 */
package com.elravan.chuanqing.v2.ui;

import org.json.JSONException;
import org.json.JSONObject;

public class CQDiscountSeller 
{
	public String name;

    public boolean parse(JSONObject jsonSeller) {
        boolean ret = false;
        try {
            name = jsonSeller.getString("name");
            ret = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
