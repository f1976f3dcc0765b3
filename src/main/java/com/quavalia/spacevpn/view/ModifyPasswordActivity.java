/*
 * Lets a signed-in user change the password. onCreate turns a signed-out user away and wires the
 * submit button, and modifyPassword checks the three fields on the main thread before a background
 * thread POSTs the email with the old and new passwords. That thread reports back through handler
 * with one of three what codes. handler then hides the loading view, makes the button clickable
 * again and shows a toast; on success it also stores the new password in the saved user and closes
 * the screen. Only a reply body exactly equal to "success" counts as success; any other body is a
 * failure, and any exception is a network error.
 */
package com.quavalia.spacevpn.view;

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

import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.SharedPreference;
import com.quavalia.spacevpn.model.User;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Changes the signed-in user's password: old password, new password twice. The server answers
 * "success" or "failed".
 */
public class ModifyPasswordActivity extends BaseActivity {
    private static final String TAG = "ModifyPasswordActivity";

    /**
     * The what codes the worker thread puts on its message; handleMessage picks the toast and the
     * follow-up by them, and a message with any other code only resets the busy state.
     */
    private static final int MODIFY_SUCCESS = 1;
    private static final int MODIFY_FAILED = 2;
    private static final int NETWORK_EXCEPTION = 3;

    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_new_password_confirm;
    private Button btn_submit;
    private View loading;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views; the worker thread never touches them itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each outcome undoes the busy state that modifyPassword set before starting the
            // thread, so a failed or unreachable attempt can be submitted again.
            loading.setVisibility(View.GONE);
            btn_submit.setClickable(true);
            if (msg.what == MODIFY_SUCCESS) {
                // The saved password follows, so the automatic sign-in at the next start still works.
                User user = LoginStatus.getInstance().getUser();
                if (user != null) {
                    // msg.obj carries the new password only on MODIFY_SUCCESS, which is why it is
                    // read only in this branch.
                    user.setPassword((String) msg.obj);
                    new SharedPreference(ModifyPasswordActivity.this).saveUserInfo(user);
                }
                Toast.makeText(ModifyPasswordActivity.this, getString(R.string.modify_password_success), Toast.LENGTH_SHORT).show();
                // The screen closes only on success; a failure keeps it open with the fields
                // filled in so they can be corrected.
                finish();
            } else if (msg.what == MODIFY_FAILED) {
                Toast.makeText(ModifyPasswordActivity.this, getString(R.string.modify_password_failed), Toast.LENGTH_SHORT).show();
            } else if (msg.what == NETWORK_EXCEPTION) {
                Toast.makeText(ModifyPasswordActivity.this, getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.modify_password_title));
        ImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only a signed-in user has a password to change.
        if (LoginStatus.getInstance().getUser() == null) {
            Toast.makeText(this, getString(R.string.modify_password_sign_in_first), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The views are looked up only past the sign-in check, so the early return above leaves
        // them unset, but no listener that uses them has been attached by then.
        et_old_password = findViewById(R.id.et_old_password);
        et_new_password = findViewById(R.id.et_new_password);
        et_new_password_confirm = findViewById(R.id.et_new_password_confirm);
        btn_submit = findViewById(R.id.btn_submit);
        loading = findViewById(R.id.loading);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPassword();
            }
        });

        setLightSystemBars();
    }

    /**
     * Rejects the input locally, with no request, if the old or new password is empty or the
     * confirmation differs. The confirmation is checked only by equals: new "abc" with confirm
     * "abd", or with confirm empty, gives the mismatch toast.
     */
    private void modifyPassword() {
        final String oldPassword = et_old_password.getText().toString();
        final String newPassword = et_new_password.getText().toString();
        String newPasswordConfirm = et_new_password_confirm.getText().toString();
        if (oldPassword.isEmpty() || newPassword.isEmpty()) {
            Toast.makeText(this, getString(R.string.modify_password_input_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPassword.equals(newPasswordConfirm)) {
            Toast.makeText(this, getString(R.string.modify_password_mismatch), Toast.LENGTH_SHORT).show();
            return;
        }
        // The user is read again at submit time because the signed-in user can be cleared while
        // this screen is open, as the token check in AccountRulesTest shows.
        User user = LoginStatus.getInstance().getUser();
        if (user == null) {
            Toast.makeText(this, getString(R.string.modify_password_sign_in_first), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        final String email = user.getEmail();
        // Busy state: the loading view shows and the button ignores taps, so a second request
        // cannot start while one is in flight.
        loading.setVisibility(View.VISIBLE);
        btn_submit.setClickable(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                // The message is obtained before the try so that each branch below only sets its
                // what code and it is sent exactly once afterwards.
                Message msg = Message.obtain();
                try {
                    // POSTed over TLS, so the passwords stay out of URLs
                    String body = "email=" +
                            URLEncoder.encode(email, "UTF-8") +
                            "&oldPassword=" +
                            URLEncoder.encode(oldPassword, "UTF-8") +
                            "&newPassword=" +
                            URLEncoder.encode(newPassword, "UTF-8");
                    // Only the connect time is bounded, at 5 seconds; a failure to connect within
                    // it throws and ends as NETWORK_EXCEPTION.
                    connection = (HttpURLConnection) new URL("https://service-host.example/app/modifyPassword").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(5 * 1000);
                    connection.setDoOutput(true);
                    // With setDoOutput set, writing the form body here sends the POST; the reply
                    // is read only after the body is written.
                    connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
                    InputStream inputStream = connection.getInputStream();
                    byte[] bytes = MainFragment.readInputStream(inputStream);
                    // The reply is decoded as UTF-8 and compared exactly, so "success" followed by
                    // a newline or spaces counts as MODIFY_FAILED.
                    String result = new String(bytes, StandardCharsets.UTF_8);
                    Log.d(TAG, "modify password result: " + result);
                    if (result.equals("success")) {
                        msg.what = MODIFY_SUCCESS;
                        msg.obj = newPassword;
                    } else {
                        msg.what = MODIFY_FAILED;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = NETWORK_EXCEPTION;
                } finally {
                    // The connection is released whether the request succeeded or threw.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Sent after the finally block, so the main thread resets the busy state on every
                // path, exceptions included.
                handler.sendMessage(msg);
            }
        }).start();
    }
}
