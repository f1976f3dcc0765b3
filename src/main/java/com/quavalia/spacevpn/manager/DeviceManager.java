/*
 * Holds the device identity and tourist VIP state in a process-wide singleton and keeps it current
 * by polling an HTTP service on two background threads. requestDeviceInfo starts a worker that
 * calls device/add every six seconds until a reply parses; the reply fills the tourist id, VIP
 * deadline and reward score, is copied into LoginStatus, announced on EventBus, and then
 * startCheckTouristVip begins. That second worker asks device/checkVip every minute, setting
 * isExpired and, once the remaining time is zero or less, posting DeviceVipExpiredEvent and
 * stopping. Each poll and its reply handling share one worker looper, so a reply is handled only
 * after that poll run has finished.
 */
package com.quavalia.spacevpn.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.eventbus.DeviceVipExpiredEvent;
import com.quavalia.spacevpn.eventbus.RequestDeviceSuccessEvent;
import com.quavalia.spacevpn.eventbus.UpdateRewardScoreEvent;
import com.quavalia.spacevpn.util.UniqueIDUtils;
import com.quavalia.spacevpn.util.Utils;
import com.quavalia.spacevpn.view.MainFragment;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DeviceManager {
    private final static String TAG = "DeviceManager";
    public final static String UNIQUE_ID = "unique_id";
    public final static String TOURIST_ID = "tourist_id";
    public final static String UNIQUE_TYPE = "unique_type";
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile DeviceManager INSTANCE;
    private String uniqueId;
    private String touristId;
    private String vip_deadline;
    private boolean isExpired;
    /**
     * True while the device/add poll should keep rescheduling itself; cleared on success or by
     * removeDeviceIdCallback.
     */
    private boolean requestingDeviceInfo;
    private boolean checkingVip;

    public int getReward_score() {
        return reward_score;
    }

    public void setReward_score(int reward_score) {
        this.reward_score = reward_score;
    }

    private int reward_score;

    /**
     * Delays in milliseconds between device/add polls and between VIP checks.
     */
    private final static int REQUEST_DEVICE_ID_INTERVAL = 6000;
    private final static int CHECK_VIP_INTERVAL = 60000;
    /**
     * Each handler is bound to its own HandlerThread, created anew on every call of
     * requestDeviceInfo or startCheckTouristVip.
     */
    private Handler mHandler, mCheckTouristVipHandler;

    private DeviceManager() {
        uniqueId = "";
        touristId = "";
        vip_deadline = "";
        // Counted as expired until a VIP check reports a positive remaining time.
        isExpired = true;
        requestingDeviceInfo = false;
        checkingVip = false;
        // The empty placeholder is replaced at once by Utils.get8RandomCode(); that value is sent
        // as tourist_id until the server returns its own.
        touristId = Utils.get8RandomCode();
        reward_score = 0;

    }

    public static DeviceManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DeviceManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DeviceManager();
                }
            }
        }
        return INSTANCE;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getTouristId() {
        return touristId;
    }

    public void setTouristId(String touristId) {
        this.touristId = touristId;
    }

    public String getVip_deadline() {
        return vip_deadline;
    }

    public void setVip_deadline(String vip_deadline) {
        this.vip_deadline = vip_deadline;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public void requestDeviceInfo() {
        HandlerThread handlerThread = new HandlerThread("work_thread_device_id");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    String result = (String) msg.obj;
                    // A literal failed reply is only logged; the flag stays set, so the next poll
                    // runs six seconds later.
                    if (result.equals("failed")) {
                        Log.d(TAG, "handleMessage: requestDeviceInfo failed!");
                    } else {
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        touristId = jsonObject.getString("tourist_id");
                        vip_deadline = jsonObject.getString("vip_deadline");
                        reward_score = Integer.parseInt(jsonObject.getString("reward_score"));
                        LoginStatus.getInstance().setUserType(2);
                        LoginStatus.getInstance().setTouristId(touristId);
                        LoginStatus.getInstance().setTouristVipDeadline(vip_deadline);
                        EventBus.getDefault().post(new RequestDeviceSuccessEvent());
                        EventBus.getDefault().post(new UpdateRewardScoreEvent());
                        mHandler.removeCallbacks(requestDeviceIdRunnable); // stop polling once the device info has arrived
                        mHandler.getLooper().quitSafely(); // and end its thread
                        // Cleared after the looper quits, so a later removeDeviceIdCallback does
                        // nothing.
                        requestingDeviceInfo = false;
                        startCheckTouristVip();
                        Log.i(TAG, " removeCallbacks  requestDeviceIdRunnable");
                    }
                }
            }
        };
        requestingDeviceInfo = true;
        // First poll after 100 ms; each later one is scheduled by the runnable itself.
        mHandler.postDelayed(requestDeviceIdRunnable, 100);

    }

    private final Runnable requestDeviceIdRunnable = new Runnable() {
        public void run() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL("http://device-api.example/device/add");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // The identifiers travel as request headers; both connect and read timeouts are 5
                // s.
                conn.setRequestProperty(UNIQUE_ID, uniqueId);
                conn.setRequestProperty(TOURIST_ID, touristId);
                conn.setRequestProperty(UNIQUE_TYPE, String.valueOf(UniqueIDUtils.type));

                InputStream is = conn.getInputStream();
                byte[] data = MainFragment.readInputStream(is);
                String result = new String(data, StandardCharsets.UTF_8);
                Log.d(TAG, "received server list");
                // An empty reply sends nothing and waits for the next poll; exceptions are only
                // printed, and the connection is closed in finally either way.
                if (!result.equals("")) {

                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Rescheduled after the reply message was queued; since the handler runs on this same
            // looper, the success branch then finds this pending post and removes it.
            if (requestingDeviceInfo) mHandler.postDelayed(requestDeviceIdRunnable, REQUEST_DEVICE_ID_INTERVAL);
        }
    };

    public void removeDeviceIdCallback() {
        // removeCallbacks only drops a queued runnable; one that is already running still finishes,
        // and then no longer posts itself again
        if (requestingDeviceInfo) {
            requestingDeviceInfo = false;
            mHandler.removeCallbacks(requestDeviceIdRunnable);
            mHandler.getLooper().quitSafely();
        }

    }

    private final Runnable checkTouristVipRunnable = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL("http://device-api.example/device/checkVip");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestProperty(UNIQUE_ID, uniqueId);

                InputStream is = conn.getInputStream();
                byte[] data = MainFragment.readInputStream(is);
                String result = new String(data, StandardCharsets.UTF_8);
                Log.d(TAG, "run: "+ result);
                // Everything except a literal failed, including an empty body, is passed on; the
                // handler drops replies whose first part is not a number.
                if (!result.equals("failed")) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = result;
                    mCheckTouristVipHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Rescheduled after every check, whether it succeeded or threw.
            mCheckTouristVipHandler.postDelayed(checkTouristVipRunnable, CHECK_VIP_INTERVAL);

        }
    };

    public void startCheckTouristVip() {
        HandlerThread handlerThread = new HandlerThread("work_thread_tourist_vip");
        handlerThread.start();
        mCheckTouristVipHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    String result = (String) msg.obj;
                    // The reply is the remaining time, optionally followed by &&& and the
                    // deadline: 3600&&&X gives expiredTime 3600 and deadline X, while a bare 3600
                    // leaves the deadline as it was.
                    String[] arrayString = result.split("&&&");
                    long expiredTime;
                    try {
                        expiredTime = Long.parseLong(arrayString[0]);
                    } catch (NumberFormatException e) {
                        return; // not an answer of the check (an error page): the next check asks again
                    }
                    // Only exactly two parts update the deadline; a reply with more separators
                    // keeps the old one.
                    if (arrayString.length == 2) {
                        String vipDeadline = arrayString[1];
                        setVip_deadline(vipDeadline); // 更新vip时间
                    }
                    if (expiredTime <= 0L) {
                        Log.i(TAG, "handleMessage: removeCallbacks  mCheckTouristVipHandler");
                        // Removes the check the runnable has just rescheduled, so polling ends
                        // here.
                        mCheckTouristVipHandler.removeCallbacks(checkTouristVipRunnable);
                        checkingVip = false;
                        isExpired = true;
                        EventBus.getDefault().post(new DeviceVipExpiredEvent()); // 游客 vip过期
                    } else {
                        isExpired = false;
                    }
                }
            }
        };
        checkingVip = true;
        // First check runs at once on the new worker thread.
        mCheckTouristVipHandler.postDelayed(checkTouristVipRunnable, 0);
    }
}
