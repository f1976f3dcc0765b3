/*
 * Lazily created singleton that fetches six payment link strings, a regular and a discounted one
 * for each of three options, from a remote JSON endpoint on a background thread. getLink1 to
 * getLink3 return the discounted link when LoginStatus reports a first-order user, and the regular
 * link otherwise. Every getter returns null until requestLinks has finished successfully, and a
 * failed request only prints its stack trace.
 */
package com.quavalia.spacevpn.manager;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.view.MainFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PaymentManager {
    private static final String TAG = "PaymentManager";
    
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static PaymentManager INSTANCE;
    
    private String link1, link2, link3, link1_discount, link2_discount, link3_discount;

    private PaymentManager() {

    }
    
    public static PaymentManager getInstance() {
        // The unsynchronized check skips the lock once the instance exists; the second check
        // inside the lock stops two racing threads from each creating one.
        if (INSTANCE == null) {
            synchronized (PaymentManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PaymentManager();
                }
            }
        }
        return INSTANCE;
    }
    
    /**
     * Returns at once; the fields are filled later on the worker thread, so callers must not
     * expect links right after calling.
     */
    public void requestLinks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL("https://vpn-service.example/stripe/payment-link");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    // Connecting fails after 5000 ms; the exception is caught below and the fields
                    // keep their previous values.
                    urlConnection.setConnectTimeout(5000);
                    final byte[] data = MainFragment.readInputStream(urlConnection.getInputStream());
                    String paymentLinksJson = new String(data, StandardCharsets.UTF_8);
                    Log.d(TAG, "received links");
                    
                    // An empty response body leaves the previously stored links unchanged.
                    if (!paymentLinksJson.equals("")) {
                        JSONObject paymentLinkJson = JSONObject.parseObject(paymentLinksJson);
                        link1 = paymentLinkJson.getString("link1");
                        link2 = paymentLinkJson.getString("link2");
                        link3 = paymentLinkJson.getString("link3");
                        link1_discount = paymentLinkJson.getString("link1_discount");
                        link2_discount = paymentLinkJson.getString("link2_discount");
                        link3_discount = paymentLinkJson.getString("link3_discount");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }
    
    public String getLink1() {
        // First-order users get the discounted link, which may be null even when the regular one
        // is set.
        if (LoginStatus.getInstance().isFirstOrderUser()) {
            return getLink1_discount();
        }
        
        return link1;
    }

    public String getLink2() {
        if (LoginStatus.getInstance().isFirstOrderUser()) {
            return getLink2_discount();
        }
        
        return link2;
    }

    public String getLink3() {
        if (LoginStatus.getInstance().isFirstOrderUser()) {
            return getLink3_discount();
        }
        return link3;
    }

    public String getLink1_discount() {
        return link1_discount;
    }

    public String getLink2_discount() {
        return link2_discount;
    }

    public String getLink3_discount() {
        return link3_discount;
    }
}
