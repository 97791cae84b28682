/*
 * Stand-in for the Alipay SDK's PayTask: a payment is not made, so payV2 answers resultStatus
 * "6001" (not paid). Only a test's own call to setPaidForTest(true) makes it pay: it then
 * reports the top-up paid to the stand-in payment server (POST
 * https://pay-api.example/alipay/v1/notify with out_trade_no taken from the order string
 * "out_trade_no=<id>&...") and answers "9000" when the server answers "success", else "4000".
 */
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String NOTIFY_URL = "https://pay-api.example/alipay/v1/notify";

    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /** Test hook: whether later payments are made. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!paidForTest) {
            result.put("resultStatus", "6001");
            result.put("memo", "not paid");
            return result;
        }
        String tradeNo = param(orderInfo, "out_trade_no");
        boolean reported = tradeNo != null && notifyPaid(tradeNo);
        result.put("resultStatus", reported ? "9000" : "4000");
        result.put("memo", reported ? "paid" : "payment not reported");
        return result;
    }

    private static String param(String orderInfo, String name) {
        if (orderInfo == null) {
            return null;
        }
        try {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static boolean notifyPaid(String tradeNo) {
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("out_trade_no", tradeNo);
            body.put("trade_status", "TRADE_SUCCESS");
            conn = (HttpURLConnection) new URL(NOTIFY_URL).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[64];
            int n = in.read(buf);
            in.close();
            return n > 0 && new String(buf, 0, n, "UTF-8").trim().equals("success");
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
