package com.fenlenia.lsplat.work.mode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cloud service plan on sale: its price (plain decimal text), currency code and plan id.
 */
public class CouldTypeBean {
    private String price;
    private String currency;
    private String pfeId;

    /**
     * Reads {"price":..,"currency":..,"pfe_id":..}; null when the text is not such an object.
     */
    public static CouldTypeBean parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            CouldTypeBean bean = new CouldTypeBean();
            bean.price = o.getString("price");
            bean.currency = o.getString("currency");
            bean.pfeId = o.getString("pfe_id");
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPfeId() {
        return pfeId;
    }
}
