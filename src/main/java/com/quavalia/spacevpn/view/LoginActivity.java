/*
 * signIn checks the fields, shows the loading view and disables the button, then posts the
 * credentials from a new thread. That thread turns the reply into one of three message codes,
 * attaching a User on success, and sends it to handler. handler runs on the main thread, hides the
 * loading view and re-enables the button before acting on the code. On success the user is kept in
 * LoginStatus and in preferences, the pending guest device callback is dropped, a
 * LoginSuccessEvent is posted, and the activity finishes with RESULT_OK.
 */
package com.quavalia.spacevpn.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.SharedPreference;
import com.quavalia.spacevpn.eventbus.LoginSuccessEvent;
import com.quavalia.spacevpn.manager.DeviceManager;
import com.quavalia.spacevpn.model.User;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sign-in screen: email and password are checked by the server, which answers "failed" or the
 * account JSON (the same as app/autoLogin). It links to SignUpActivity.
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";

    /**
     * Message codes passed from the worker thread to handler; each outcome sets exactly one of
     * them.
     */
    private static final int LOGIN_SUCCESS = 1;
    private static final int LOGIN_FAILED = 2;
    private static final int NETWORK_EXCEPTION = 3;

    private EditText et_email;
    private EditText et_password;
    private Button btn_sign_in;
    private TextView tv_sign_up;
    private View loading;

    /**
     * Created on the main thread with the no-argument constructor, so it binds to the main Looper
     * and handleMessage runs on the UI thread, where views can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Done first for every code, so the button is usable again after a failure or network
            // error.
            loading.setVisibility(View.GONE);
            btn_sign_in.setClickable(true);
            if (msg.what == LOGIN_SUCCESS) {
                User user = (User) msg.obj;
                // The user is kept in LoginStatus and saved through SharedPreference before any
                // subscriber reacts to the event posted below.
                LoginStatus.getInstance().setUser(user);
                new SharedPreference(LoginActivity.this).saveUserInfo(user);
                // The guest device request still pending would turn the user back into a guest.
                DeviceManager.getInstance().removeDeviceIdCallback();
                // Posted after saving, so subscribers that read LoginStatus or the stored user see
                // the new account.
                EventBus.getDefault().post(new LoginSuccessEvent());
                // Tells an activity that started this one for a result that sign-in succeeded.
                // Leaving through the back button keeps the default result, RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            } else if (msg.what == LOGIN_FAILED) {
                Toast.makeText(LoginActivity.this, getString(R.string.login_wrong_email_or_password), Toast.LENGTH_SHORT).show();
            } else if (msg.what == NETWORK_EXCEPTION) {
                Toast.makeText(LoginActivity.this, getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.login_title));
        ImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        btn_sign_in = findViewById(R.id.btn_sign_in);
        tv_sign_up = findViewById(R.id.tv_sign_up);
        loading = findViewById(R.id.loading);

        btn_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        tv_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, SignUpActivity.class);
                startActivity(intent);
            }
        });

        setLightSystemBars();
    }

    private void signIn() {
        // The email is trimmed, but the password is kept exactly as typed, so leading or trailing
        // spaces in it count.
        final String email = et_email.getText().toString().trim();
        final String password = et_password.getText().toString();
        // A blank email or password shows a toast and sends no request.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, getString(R.string.login_input_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        loading.setVisibility(View.VISIBLE);
        // Blocked until the answer arrives, so repeated taps send no second request.
        btn_sign_in.setClickable(false);

        // A plain thread per attempt, because the main thread must not do network I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                // Every outcome caught below sets a code on this message and reaches sendMessage
                // after the finally block.
                Message msg = Message.obtain();
                try {
                    // POSTed over TLS, so the password stays out of URLs
                    String body = "email=" +
                            URLEncoder.encode(email, "UTF-8") +
                            "&password=" +
                            URLEncoder.encode(password, "UTF-8");
                    connection = (HttpURLConnection) new URL("https://service-host.example/app/login").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(5 * 1000);
                    // setDoOutput must be set before getOutputStream can be used for the form
                    // body.
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
                    // getInputStream throws for an HTTP error status, so that case ends in
                    // NETWORK_EXCEPTION, like a timeout.
                    InputStream inputStream = connection.getInputStream();
                    byte[] bytes = MainFragment.readInputStream(inputStream);
                    String result = new String(bytes, StandardCharsets.UTF_8);
                    Log.d(TAG, "sign in response received");
                    // A plain "failed" body means the email or password was wrong; any other body
                    // is parsed as the account JSON.
                    if (result.equals("failed")) {
                        msg.what = LOGIN_FAILED;
                    } else {
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        // id arrives as a string and is parsed, so a non-numeric id throws and
                        // ends as NETWORK_EXCEPTION. getInteger returns an Integer, and a missing
                        // remain_days or be_invited throws when unboxed, with the same result.
                        int id = Integer.parseInt(jsonObject.getString("id"));
                        String userEmail = jsonObject.getString("email");
                        String userPassword = jsonObject.getString("password");
                        String token = jsonObject.getString("token");
                        int remain_days = jsonObject.getInteger("remain_days");
                        String vip_deadline = jsonObject.getString("vip_deadline");
                        String last_charge_time = jsonObject.getString("last_charge_time");
                        String invite_code = jsonObject.getString("invite_code");
                        String invite_times = jsonObject.getString("invite_times");
                        int be_invited = jsonObject.getInteger("be_invited");
                        // The value read under the last_payment_vip_days key is passed to the User
                        // constructor as its last argument.
                        String last_order_days = jsonObject.getString("last_payment_vip_days");

                        msg.what = LOGIN_SUCCESS;
                        msg.obj = new User(id, userEmail, userPassword, token, remain_days, vip_deadline,
                                last_charge_time, invite_code, invite_times, be_invited, last_order_days);
                    }
                } catch (Exception e) {
                    // Any failure, including malformed JSON, is shown to the user as a network
                    // problem.
                    e.printStackTrace();
                    msg.what = NETWORK_EXCEPTION;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Sent after the finally block has run disconnect, so the connection is closed
                // before the UI reacts.
                handler.sendMessage(msg);
            }
        }).start();
    }
}
