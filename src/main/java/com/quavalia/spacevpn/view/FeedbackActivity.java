/*
 * Lets the user type feedback of up to 100 characters and send it to a web service. A text watcher
 * keeps a live length counter and an over-limit warning. The send button checks the trimmed text,
 * shows a loading overlay, disables itself and schedules a timeout before starting a background
 * thread. That thread makes a GET request carrying a random id, the user's email and the text,
 * then posts SEND_SUCCESS or SEND_FAILED to the main-thread handler, which clears the loading
 * state and either opens a success dialog that closes the screen or shows a failure toast.
 */
package com.quavalia.spacevpn.view;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FeedbackActivity extends AppCompatActivity {
    private static final String TAG = "FeedbackActivity";
    /**
     * Loading times out after 10 seconds: sending posts timeoutRunnable with this delay.
     */
    private static final int SEND_TIME_OUT = 10 * 1000;
    private ImageButton btnBack;
    private TextView tv_title, tv_length, too_long_text;
    private EditText content;
    private View btn_send;
    private RelativeLayout loading_base;
    /**
     * Message codes the worker thread sends to handler.
     */
    private static final int SEND_SUCCESS = 1;
    private static final int SEND_FAILED = 2;


    /**
     * Created while the activity is constructed, so it runs on the main looper. The worker thread
     * only sends codes to it and never touches views itself.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Success hides the spinner, re-enables send and shows the success dialog; SEND_FAILED
            // restores the idle state at once and tells the user, so they can send again.
            if (msg.what == SEND_SUCCESS){
                loading_base.setVisibility(View.INVISIBLE);
                btn_send.setClickable(true);
                showSendSuccessDialog();
            }else if (msg.what == SEND_FAILED){
                handler.removeCallbacks(timeoutRunnable);
                timeoutRunnable.run();
                Toast.makeText(FeedbackActivity.this, getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Restores the idle state: hides the overlay and makes send tappable again. It runs after
     * SEND_TIME_OUT if no reply came first, or at once on failure.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            loading_base.setVisibility(View.INVISIBLE);
            btn_send.setClickable(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        tv_title = findViewById(R.id.tv_title);
        btnBack = findViewById(R.id.btnBack);
        content = findViewById(R.id.content);
        tv_length = findViewById(R.id.tv_length);
        btn_send = findViewById(R.id.btn_send);
        loading_base = findViewById(R.id.loading_base);
        too_long_text = findViewById(R.id.too_long_text);
        tv_title.setText(getString(R.string.feedback));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the raw text, spaces included. At 101 characters the counter reads
                // "101/100" and the warning shows; back at 100 it hides again.
                int len = content.getText().length();
                String lenStr = len + "/100";
                tv_length.setText(lenStr);
                if (len > 100){
                    too_long_text.setVisibility(View.VISIBLE);
                }else {
                    too_long_text.setVisibility(View.INVISIBLE);
                }
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String c = content.getText().toString().trim();
                // The trimmed length must be 1 to 100. A blank entry or one over the limit is
                // ignored without any message.
                if (c.length() > 100 || c.length() <= 0){
                    return;
                }
                loading_base.setVisibility(View.VISIBLE);
                // Blocked until the send succeeds or fails or the timeout re-enables it, so repeated
                // taps cannot send duplicates meanwhile.
                btn_send.setClickable(false);
                // The timeout is scheduled before the request starts, so the screen recovers after
                // 10 seconds even if no message ever arrives.
                handler.postDelayed(timeoutRunnable, SEND_TIME_OUT);

                sendFeedback(content.getText().toString());

            }
        });



        //android沉浸式效果，5.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            //先清除4.4的半透明状态
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //设置状态栏字体为深色 需api23以上
            window.setStatusBarColor(getResources().getColor(R.color.white_1)); //根据页面设置当前变为白色背景
            window.setNavigationBarColor(getResources().getColor(R.color.white)); //虚拟导航栏设置颜色,白色
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void sendFeedback(String content){
        // 生成feedback id
        String feedbackId = UUID.randomUUID().toString();
        // Read on the main thread before the worker starts; the runnable captures both the id and
        // the email.
        String email = LoginStatus.getInstance().getUser().getEmail();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each value is percent-encoded with Uri.encode, so spaces, ampersands and
                // non-ASCII text in the email or content cannot break the query string.
                String path = "https://service.example/feedback/send?id=" + feedbackId +
                        "&email=" + Uri.encode(email) +
                        "&content=" + Uri.encode(content);

                HttpURLConnection connection = null;
                try {
                    URL url = new URL(path);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Only the connect step is limited, to 5000 ms. A slow read is left to the
                    // 10-second screen timeout.
                    connection.setConnectTimeout(5 * 1000);
                    InputStream inputStream = connection.getInputStream();
                    byte[] data = MainFragment.readInputStream(inputStream);
                    String result = new String(data, StandardCharsets.UTF_8);
                    Log.d(TAG, "run: " + result);
                    Message message = Message.obtain();
                    // Only a body exactly equal to "success", case and whitespace included, counts
                    // as sent; any other reply is a failure.
                    if (result.equals("success")){
                        message.what = SEND_SUCCESS;
                    }else {
                        message.what = SEND_FAILED;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // A failed connection or an error status is a failed send too.
                    e.printStackTrace();
                    handler.sendEmptyMessage(SEND_FAILED);
                }finally {
                    // Disconnect runs on every path, success or exception, once a connection
                    // object exists.
                    if (connection != null){
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * A single-button dialog that an outside tap does not close; the back key still cancels it
     * because enableCancel is true.
     */
    private void showSendSuccessDialog(){
        CommonDialogParam params = new CommonDialogParam();
        params.titleResId = R.string.remind;
        params.contentResId = R.string.send_success;
        params.bt2ResId = R.string.ok;
        params.canceledOnTouchOutside = false;
        params.enableCancel = true;
        CommonDialogFragment dialog = CommonDialogFragment.getCommonDialog(FeedbackActivity.this, params, CommonDialogFragment.DIALOG_TYPE_SINGLE_BUTTON);
        dialog.setOnClickListener(new CommonDialogFragment.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Pressing OK closes the dialog and then ends the feedback screen.
                dialogInterface.dismiss();
                finish();
            }
        });
    }
}
