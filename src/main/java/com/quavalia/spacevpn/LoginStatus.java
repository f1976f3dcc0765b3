/*
 * Keeps the app's sign-in state in one lazily built instance: the signed-in user, whether they are
 * registered, a guest or neither, the guest id and deadline, VIP expiry and the check-in flag.
 * Setting a user starts two repeating server checks, each on its own HandlerThread. One fetches
 * the remaining VIP time and posts a CheckVipTimeEvent. The other posts the email and token and,
 * on any answer but "true", signs the user out and posts TokenInvalidationEvent.
 * refreshAccountInfo signs in again from the saved credentials and posts LoginSuccessEvent, or
 * falls back to device info. Each Runnable makes its request on its handler's thread, hands the
 * answer back to that handler as a Message, then schedules itself again.
 */
package com.quavalia.spacevpn;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.quavalia.spacevpn.eventbus.CheckVipTimeEvent;
import com.quavalia.spacevpn.eventbus.LoginSuccessEvent;
import com.quavalia.spacevpn.eventbus.TokenInvalidationEvent;
import com.quavalia.spacevpn.manager.DeviceManager;
import com.quavalia.spacevpn.model.User;
import com.quavalia.spacevpn.util.Utils;
import com.quavalia.spacevpn.view.MainFragment;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class LoginStatus {

    private static final String TAG = "LoginStatus";

    /**
     * Being volatile lets getInstance's unlocked first null test see only a fully built instance.
     */
    private volatile static LoginStatus instance; //声明成 volatile
    /**
     * Blocks a second VIP-check loop while one runs; cleared when no time is left or on sign-out,
     * so the next sign-in can start again.
     */
    private boolean isKeepChecking = false;
    private Handler mHandler;
    private Handler mTokenHandler;
    private Handler mAutoLoginHandler;
    /**
     * Handler delays are in milliseconds: 1 * 60 * 1000 = 60000, so one check a minute, as for the
     * token.
     */
    private static final int CHECK_VIP_INTERVAL = 1 * 60 * 1000;
    private static final int CHECK_TOKEN_INTERVAL = 1 * 60 * 1000;
    /**
     * 5 * 1000 = 5000 ms between sign-in retries.
     */
    private static final int AUTO_LOGIN_INTERVAL = 5 * 1000;
    private User user;

    private int userType = TYPE_NONE;   // 0:无身份   1：注册用户   2：游客
    public static final int TYPE_NONE = 0;
    public static final int TYPE_REGISTRATION = 1;
    public static final int TYPE_TOURIST = 2;

    private String touristId = "";  // 游客设备唯一id
    private String touristVipDeadline = ""; // 游客VIP有效期

    /**
     * Starts true, so a user counts as expired until a VIP check reports time left.
     */
    private boolean isExpired = true;
    private boolean hasCheckIn = false;

    private LoginStatus() {
    }

    public static LoginStatus getInstance() {
        if (instance == null) {
            //1、解决重复初始化问题
            //2、解决线程安全问题,避免多个线程同时访问synchronized的代码块
            synchronized (LoginStatus.class) {
                // Tested again under the lock, since another thread may have built the instance
                // between the first test and taking the lock.
                if (instance == null) {
                    instance = new LoginStatus();
                }
            }
        }
        return instance;
    }

    /**
     * A non-null user starts the VIP and token checks and becomes registered, which also clears
     * the guest fields. Null stops the VIP loop, asks DeviceManager for device info and resets
     * type and check-in.
     */
    public void setUser(User user) {
        this.user = user;
        Log.i(TAG, "setUser: " + user);
        if (user != null) {
            startCheckVipExpired();
            startCheckToken();
            setUserType(TYPE_REGISTRATION);
        } else {
            mHandler.removeCallbacks(checkVipRunnable);
            isKeepChecking = false;
            DeviceManager.getInstance().requestDeviceInfo();
            setUserType(TYPE_NONE);
            setHasCheckIn(false);
        }
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Only the registered type clears the guest id and deadline; TYPE_NONE and TYPE_TOURIST leave
     * them as they are.
     */
    public void setUserType(int userType) {
        this.userType = userType;
        if (userType == TYPE_REGISTRATION) {
            touristId = "";
            touristVipDeadline = "";
        }
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public String getTouristId() {
        return touristId;
    }

    public void setTouristId(String touristId) {
        this.touristId = touristId;
    }

    public String getTouristVipDeadline() {
        return touristVipDeadline;
    }

    public void setTouristVipDeadline(String touristVipDeadline) {
        this.touristVipDeadline = touristVipDeadline;
    }

    public boolean isHasCheckIn() {
        return hasCheckIn;
    }

    public void setHasCheckIn(boolean hasCheckIn) {
        this.hasCheckIn = hasCheckIn;
    }

    public User getUser() {
        return user;
    }

    public boolean isFirstOrderUser() {
        // 是否是第一次进行支付（last_order_days为null或者""则为第一次）
        if (user == null) return true;
        // An empty string counts as no order, as does null.
        return user.getLast_order_days() == null || user.getLast_order_days().equals("");
    }

    public void startCheckVipExpired() {
        if (isKeepChecking) {
            return;
        }
        isKeepChecking = true;
        if (mHandler != null) mHandler.getLooper().quitSafely(); // the thread of an earlier check
        HandlerThread handlerThread = new HandlerThread("work_thread");
        handlerThread.start();


        // The handler runs on the new thread's looper, so the network Runnable and the handling of
        // its answer run one after the other there, never at once.
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Signed out since the request went out: the pending re-check is dropped and the
                // answer ignored.
                if (LoginStatus.getInstance().getUser() == null) {
                    mHandler.removeCallbacks(checkVipRunnable); // 去除任务
                    return;
                }
                if (msg.what == 1) {
                    long remainTime;
                    String result = (String) msg.obj;
                    // The answer is the remaining time, optionally followed by "&&&" and a
                    // deadline. "120&&&X" gives remainTime 120, deadline X and isExpired false.
                    // "0" leaves the deadline alone, ends the loop and sets isExpired true.
                    String[] split = result.split("&&&");
                    try {
                        remainTime = Long.parseLong(split[0]);
                    } catch (NumberFormatException e) {
                        return; // not an answer of the check (an error page): the next check asks again
                    }
                    if (split.length == 2) {
                        String vip_deadline = split[1];
                        if (LoginStatus.getInstance().getUser() != null) {
                            LoginStatus.getInstance().getUser().setVip_deadline(vip_deadline);
                        }
                    }
                    if (remainTime <= 0) {
                        // The Runnable queued its next run before this message was handled on the
                        // same thread, so this removal does cancel it.
                        mHandler.removeCallbacks(checkVipRunnable); // 去除任务
                        Log.i(TAG, "handleMessage: removeCallbacks  checkVipRunnable");
                        isKeepChecking = false;
                        isExpired = true;
                    } else {
                        isExpired = false;
                    }
                    final long finalRemainTime = remainTime;
                    EventBus.getDefault().post(new CheckVipTimeEvent(finalRemainTime));
                }
            }
        };

        // A delay of 0 runs the first check as soon as the thread's looper takes it.
        mHandler.postDelayed(checkVipRunnable, 0);
    }

    public void startCheckToken() {
        // A new sign-in replaces the check of the one before, with its thread
        if (mTokenHandler != null) mTokenHandler.getLooper().quitSafely();
        HandlerThread handlerThread = new HandlerThread("work_thread_token");
        handlerThread.start();


        mTokenHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 1, sent for a rejected token, is acted on.
                if (msg.what != 1) {
                    return;
                }
                // token失效
                // 清理数据
                LoginStatus.getInstance().setUser(null);
                new SharedPreference(App.getInstance().getApplicationContext()).clearUser();

                // Drops the re-check the Runnable queued after sending this message, ending the
                // token loop.
                mTokenHandler.removeCallbacks(checkTokenRunnable); // 去除任务
                Log.i(TAG, "handleMessage: removeCallbacks  checkTokenRunnable");

                EventBus.getDefault().post(new TokenInvalidationEvent());
            }
        };

        mTokenHandler.postDelayed(checkTokenRunnable, 0);
    }

    public void refreshAccountInfo() {
        SharedPreference sp = new SharedPreference(App.getInstance());
        // Reads the saved account, not the in-memory user; a saved email of exactly "" means
        // nothing to sign in with.
        String email = sp.getUser().getEmail();
        if ("".equals(email)) return;
        HandlerThread handlerThread = new HandlerThread("work_thread_autoLogin");
        handlerThread.start();
        mAutoLoginHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // Like the other handlers, this runs after the Runnable has queued its retry,
                    // so removing it here stops further sign-in attempts.
                    mAutoLoginHandler.removeCallbacks(autoLoginRunnable);
                    DeviceManager.getInstance().removeDeviceIdCallback();
                    Log.i(TAG, "handleMessage: removeCallbacks  autoLoginRunnable");
                    EventBus.getDefault().post(new LoginSuccessEvent());
                } else {
                    mAutoLoginHandler.removeCallbacks(autoLoginRunnable);
                    // Any other answer is treated as not signed in: retries stop and device info
                    // is requested instead.
                    DeviceManager.getInstance().requestDeviceInfo();
                }
            }
        };

        mAutoLoginHandler.postDelayed(autoLoginRunnable, 0);
    }

    private final Runnable checkVipRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning here without re-posting ends the loop once the user is signed out.
            if (user == null) return;
            HttpURLConnection urlConnection = null;
            try {
                String urlStr = "https://service-host.example/app/checkVipExpired?email=" + URLEncoder.encode(user.getEmail(), "UTF-8");
                URL url = new URL(urlStr);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(5 * 1000);
                urlConnection.setReadTimeout(5 * 1000);
                InputStream inputStream = urlConnection.getInputStream();
                byte[] bytes = MainFragment.readInputStream(inputStream);
                String str = new String(bytes, StandardCharsets.UTF_8);
                Log.d(TAG, "checkVipRunnable: " + str);
                // A "failed" body sends no message but still falls through to the next check a
                // minute later.
                if (!str.equals("failed")) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = str;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Timeouts (5 s to connect, 5 s to read) and other errors only get logged; the
                // check is tried again after the interval.
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            mHandler.postDelayed(checkVipRunnable, CHECK_VIP_INTERVAL);
        }
    };

    private final Runnable checkTokenRunnable = new Runnable() {
        @Override
        public void run() {
            // Signed out: the loop ends here, as for the VIP check.
            if (user == null) return;
            HttpURLConnection urlConnection = null;
            try {
                // The token goes in the body of a POST over TLS, not in a URL
                String body = "email=" + URLEncoder.encode(user.getEmail(), "UTF-8") +
                        "&token=" + URLEncoder.encode(user.getToken(), "UTF-8");
                URL url = new URL("https://service-host.example/app/checkToken");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(5 * 1000);
                urlConnection.setReadTimeout(5 * 1000);
                urlConnection.setDoOutput(true);
                urlConnection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
                InputStream inputStream = urlConnection.getInputStream();
                byte[] bytes = MainFragment.readInputStream(inputStream);
                String result = new String(bytes, StandardCharsets.UTF_8);
                Log.d(TAG, "checkTokenRunnable: result: " + result);
                // Any other body, empty included, counts as an invalid token and leads to
                // sign-out.
                if (!result.equals("true")) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = result;
                    mTokenHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            mTokenHandler.postDelayed(checkTokenRunnable, CHECK_TOKEN_INTERVAL);
        }
    };

    private final Runnable autoLoginRunnable = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection urlConnection = null;
            try {
                // The saved credentials go encoded in the body of a POST over TLS, not in a URL
                String body = "email=" + URLEncoder.encode(Utils.getSPUser().getEmail(), "UTF-8") +
                        "&password=" + URLEncoder.encode(Utils.getSPUser().getPassword(), "UTF-8") +
                        "&token=" + URLEncoder.encode(Utils.getSPUser().getToken(), "UTF-8");
                URL url = new URL("https://service-host.example/app/autoLogin");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(5 * 1000);
                urlConnection.setReadTimeout(5 * 1000);
                urlConnection.setDoOutput(true);
                urlConnection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
                InputStream inputStream = urlConnection.getInputStream();
                byte[] bytes = MainFragment.readInputStream(inputStream);
                String result = new String(bytes, StandardCharsets.UTF_8);
                Log.d(TAG, "run: autologin response received");
                // Any answer but "failed" is parsed as the account JSON. A missing "id" makes
                // parseInt throw, and a missing integer field fails on unboxing. Both land in the
                // generic catch below as a what 2 failure.
                if (!result.equals("failed")) {
                    Log.i(TAG, "autologin success!");
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    int id = Integer.parseInt(jsonObject.getString("id"));
                    String email = jsonObject.getString("email");
                    String password = jsonObject.getString("password");
                    String token = jsonObject.getString("token");
                    int remain_days = jsonObject.getInteger("remain_days");
                    String vip_deadline = jsonObject.getString("vip_deadline");
                    String last_charge_time = jsonObject.getString("last_charge_time");
                    String invite_code = jsonObject.getString("invite_code");
                    String invite_times = jsonObject.getString("invite_times");
                    int be_invited = jsonObject.getInteger("be_invited");
                    String last_order_days = jsonObject.getString("last_payment_vip_days");

                    // Runs on the auto-login thread and, through setUser, starts both server
                    // checks for the account just loaded.
                    setUser(new User(id, email, password, token, remain_days, vip_deadline,
                            last_charge_time, invite_code, invite_times, be_invited, last_order_days));

                    Message msg = Message.obtain();
                    msg.what = 1;
                    mAutoLoginHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    mAutoLoginHandler.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace(); // no answer: tried again below
            } catch (Exception e) {
                // An answer that is not an account: signed in as a guest, as after "failed"
                e.printStackTrace();
                Message msg = Message.obtain();
                msg.what = 2;
                mAutoLoginHandler.sendMessage(msg);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Always queued; a success or failure message handled after this returns removes it
            // again.
            mAutoLoginHandler.postDelayed(autoLoginRunnable, AUTO_LOGIN_INTERVAL);
        }
    };
}
