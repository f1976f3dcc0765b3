/*
 * Sends device and account requests to a backend over HTTP GET on the app's shared executor, so
 * each public method returns at once and the network work runs on a background thread. Every
 * request follows the same path: open a connection with a five-second connect timeout, read the
 * whole body into a UTF-8 string, and compare it with sentinel replies such as "failed". Otherwise
 * the method either posts an EventBus event or parses JSON into the DeviceManager and LoginStatus
 * singletons. Callers learn of results only through those events and that shared state; exceptions
 * are printed and never rethrown.
 */
package com.quavalia.spacevpn.manager;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.quavalia.spacevpn.App;
import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.eventbus.ExchangeVipSuccessEvent;
import com.quavalia.spacevpn.eventbus.Ip2RegionEvent;
import com.quavalia.spacevpn.eventbus.NotificationEvent;
import com.quavalia.spacevpn.eventbus.RequestDeviceSuccessEvent;
import com.quavalia.spacevpn.eventbus.UpdateRewardScoreEvent;
import com.quavalia.spacevpn.util.SharePreferenceUtils;
import com.quavalia.spacevpn.view.MainFragment;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpRequestManager {
    /**
     * Volatile so that a thread reading INSTANCE outside the lock sees a fully constructed object,
     * which the double-checked locking in getInstance relies on.
     */
    private static volatile HttpRequestManager INSTANCE;
    private static final String TAG = "HttpRequestManager";

    // 下面是响应服务器请求时使用的字段，与服务器双方交流时使用的key值
    public static final String CONNECT_TIME_CONSUME = "connect_time_consume";
    /**
     * Both keys are sent as HTTP header names, not as query or body fields, by
     * responseConnectTimeConsume.
     */
    public static final String USER_ID = "user_id";



    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static HttpRequestManager getInstance() {
        if (INSTANCE == null) {
            synchronized (HttpRequestManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpRequestManager();
                }
            }
        }
        return INSTANCE;
    }

    public void getIp2region() {
        
        // An empty body is dropped without an event, and so is any failure, because the catch only
        // prints the stack trace.
        App.getInstance().getExecutorService().execute(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL("http://service.example/spacevpn/ip2region");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5 * 1000);
                // For an HTTP error status getInputStream throws, so control jumps to the catch
                // block and nothing is posted.
                InputStream inputStream = connection.getInputStream();
                byte[] data = MainFragment.readInputStream(inputStream);
                String result = new String(data, StandardCharsets.UTF_8);
                Log.d(TAG, "get IP to region: " + result);
                if(!result.equals("")) {
                    EventBus.getDefault().post(new Ip2RegionEvent(result));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Connection stays null if building the URL or opening it threw, hence the check;
                // disconnecting in finally releases it on both success and failure.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });

    }

    /**
     * 请求通知
     */
    public void requestNotification() {
        // Read on the calling thread and captured by the lambda, then appended to the query string
        // as-is with no encoding.
        String language = SharePreferenceUtils.getString(App.getInstance().getApplicationContext(), "language");
        App.getInstance().getExecutorService().execute(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL("http://service.example/announcement/get?language=" + language);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5 * 1000);
                InputStream inputStream = connection.getInputStream();
                byte[] data = MainFragment.readInputStream(inputStream);
                String result = new String(data, StandardCharsets.UTF_8);
                Log.d(TAG, "received notification: " + result);
                // Only the exact reply "failed" suppresses the event; any other body, including an
                // empty one, is posted as a NotificationEvent.
                if(!result.equals("failed")) {
                    EventBus.getDefault().post(new NotificationEvent(result));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });

    }

    /**
     * 请求增加本设备的积分
     */
    public void requestAddRewardScore(String uniqueId) {
        // A null or empty id returns before anything is queued, so no request is sent and no event
        // is posted.
        if(null == uniqueId || uniqueId.equals("")) {
            Log.i(TAG, "request Add Reward Score: unique_id: " + uniqueId);
            return;
        }

        App.getInstance().getExecutorService().execute(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL("http://service.example/device/updateRewardScore");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5 * 1000);
                connection.setRequestProperty("unique_id", uniqueId);                // 为了识别设备
                InputStream inputStream = connection.getInputStream();
                byte[] data = MainFragment.readInputStream(inputStream);
                String result = new String(data, StandardCharsets.UTF_8);
                Log.d(TAG, "received add reward score result: " + result);
                // The reply selects one of three outcomes: "full_reward" and "failed" change
                // nothing, and any other body is treated as device JSON.
                if(result.equals("full_reward")) {
                    // 已经达到最大积分了

                }else if(result.equals("failed")){
                    // 失败


                }else {

                    // State is written before UpdateRewardScoreEvent is posted, so subscribers
                    // read the new score; if parsing throws, the event is skipped.
                    handleDeviceJsonResult(result);
                    EventBus.getDefault().post(new UpdateRewardScoreEvent());
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * 响应服务器，返回给服务器连接时长
     */
    public void responseConnectTimeConsume(String userId, String connectTimeConsume) {
        if(null == userId || userId.equals("")) {
            Log.i(TAG, "response connect time consume. user id: " + userId);
            return;
        }

        // Unlike the other requests, the reply here only affects logging and never changes state
        // or posts an event.
        App.getInstance().getExecutorService().execute(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL("http://service.example/spacevpn/connectTime");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5 * 1000);
                connection.setRequestProperty(USER_ID, userId);                             // 为了识别账号
                connection.setRequestProperty(CONNECT_TIME_CONSUME, connectTimeConsume);    // 返回给服务器的连接时长信息
                InputStream inputStream = connection.getInputStream();
                byte[] data = MainFragment.readInputStream(inputStream);
                String result = new String(data, StandardCharsets.UTF_8);
                if(result.equals("failed")) {
                    // 失败

                }else {
                    Log.i(TAG, "responseConnectTimeConsume: success");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * 请求兑换VIP试用
     */
    public void requestExchangeVip(String uniqueId) {
        if(null == uniqueId || uniqueId.equals("")) {
            Log.i(TAG, "request Exchange Vip: uniqueId: " + uniqueId);
            return;
        }

        Log.d(TAG, "request Exchange Vip: ");
        App.getInstance().getExecutorService().execute(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL("http://service.example/device/exchangeVipTrial");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5 * 1000);
                connection.setRequestProperty("unique_id", uniqueId);                // 为了识别设备
                InputStream inputStream = connection.getInputStream();
                byte[] data = MainFragment.readInputStream(inputStream);
                String result = new String(data, StandardCharsets.UTF_8);
                Log.d(TAG, "received exchange vip result: " + result);
                if(result.equals("failed")) {
                    // 失败


                }else {
                    // Posted before the JSON is parsed, so subscribers receive it even if parsing
                    // later throws and the device and login state are left unchanged.
                    EventBus.getDefault().post(new ExchangeVipSuccessEvent());
                    // Same parsing and state writes as handleDeviceJsonResult, done inline.
                    JSONObject jResult = JSONObject.parseObject(result);

                    String pid = jResult.getString("tourist_id");
                    String vip = jResult.getString("vip_deadline");
                    // reward_score arrives as a string, e.g. "15" becomes 15; a missing or
                    // non-numeric value throws, leaving all state and the remaining events
                    // untouched.
                    int score = Integer.parseInt(jResult.getString("reward_score"));

                    // 设备信息
                    DeviceManager.getInstance().setTouristId(pid);
                    DeviceManager.getInstance().setVip_deadline(vip);
                    DeviceManager.getInstance().setReward_score(score);

                    // 更新登录状态
                    LoginStatus.getInstance().setUserType(2);
                    LoginStatus.getInstance().setTouristId(pid);
                    LoginStatus.getInstance().setTouristVipDeadline(vip);

                    // Posted only after both DeviceManager and LoginStatus hold the new values.
                    EventBus.getDefault().post(new RequestDeviceSuccessEvent());
                    EventBus.getDefault().post(new UpdateRewardScoreEvent());

                    // Started last, after the new deadline has been stored.
                    DeviceManager.getInstance().startCheckTouristVip(); // 检测是否过期
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }


    /**
     * Runs on the executor thread inside requestAddRewardScore's try block. It expects a JSON
     * object with tourist_id, vip_deadline and reward_score, and writes device state before login
     * state. Malformed JSON or a missing or non-numeric reward_score throws before anything is
     * written, and the caller's catch absorbs it.
     */
    private void handleDeviceJsonResult(String result) {
        JSONObject jResult = JSONObject.parseObject(result);

        String pid = jResult.getString("tourist_id");
        String vip = jResult.getString("vip_deadline");
        int score = Integer.parseInt(jResult.getString("reward_score"));

        // 设备信息
        DeviceManager.getInstance().setTouristId(pid);
        DeviceManager.getInstance().setVip_deadline(vip);
        DeviceManager.getInstance().setReward_score(score);

        // 更新登录状态
        LoginStatus.getInstance().setUserType(2);
        LoginStatus.getInstance().setTouristId(pid);
        LoginStatus.getInstance().setTouristVipDeadline(vip);
    }




}
