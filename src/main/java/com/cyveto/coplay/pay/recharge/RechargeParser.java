/*
 * Turns a JSON response body into a BaseNet holding a list of RechargeMoney entries read from
 * data.product2s. It uses the org.json opt getters, so absent numeric fields become 0 and absent
 * strings become empty.
 */
package com.cyveto.coplay.pay.recharge;

import com.cyveto.coplay.pay.bean.RechargeMoney;
import com.cyveto.sports.common.bean.BaseNet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RechargeParser {
    public static BaseNet<List<RechargeMoney>> parse(String responseBody) {
        BaseNet<List<RechargeMoney>> netBase = new BaseNet<>();
        try {
            JSONObject jsonObj = new JSONObject(responseBody);
            netBase.setErrno(jsonObj.optInt("errno"));
            netBase.setMessage(jsonObj.optString("message"));
            JSONObject dataObj = jsonObj.optJSONObject("data");
            // Data stays unset when data or product2s is missing or is not an array. An empty
            // array gives an empty list.
            if (dataObj != null && dataObj.has("product2s") && dataObj.optJSONArray("product2s") != null) {
                JSONArray jsonArr = dataObj.optJSONArray("product2s");
                List<RechargeMoney> listItem = new ArrayList<>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonItem = jsonArr.optJSONObject(i);
                    RechargeMoney itemMovie = new RechargeMoney();
                    itemMovie.setId(jsonItem.optLong("id"));
                    itemMovie.setCoins(jsonItem.optLong("coins"));
                    itemMovie.setPrice(jsonItem.optLong("price"));
                    itemMovie.setType(jsonItem.optString("type"));
                    listItem.add(itemMovie);
                }
                netBase.setData(listItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netBase;
    }
}
