/*
 * Registers a new account by email in two stages. Requesting a code checks the address, locks the
 * code button behind a 60-step countdown run by runnableTimer on the shared handler, and keeps a
 * random six-digit code in a field. The code is then sent encrypted to the server. Sign-up needs a
 * valid email, matching passwords and a typed code equal to the stored one before a worker thread
 * POSTs the form. Both worker threads report their outcome as integer message codes to handler,
 * which shows toasts and resets the loading overlay and sign-up button; on success it shows a
 * dialog that closes the screen.
 */
package com.quavalia.spacevpn.view;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.util.AESUtils;
import com.quavalia.spacevpn.util.RSAUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class SignUpActivity extends BaseActivity {
    private static final String TAG = "SignUpActivity";

    /**
     * Message.what values passed from the worker threads to handler. They must stay distinct,
     * because handler picks its branch by equality alone.
     */
    public static int SEND_VERIFICATION_CODE_SUCCESS = 1;
    public static int SEND_VERIFICATION_CODE_FAILED = 2;
    public static int NETWORK_EXCEPTION = 3;
    public static int REGISTER_SUCCESS = 4;
    public static int REGISTER_FAILED = 5;
    public static int REGISTER_EXIST = 6;
    public static int INVITE_CODE_ERROR = 7;


    private TextInputEditText et_email;
    private TextInputEditText et_password;
    private TextInputEditText et_password_confirm;
    private TextInputEditText et_verification_code;
    private Button btn_get_code;
    private ImageButton btnBack;
    private View btnSignup;

    /**
     * Remaining countdown seconds. It is set to 60 on each code request and decremented by
     * runnableTimer.
     */
    private int seconds;
    /**
     * The most recently generated code. Until a code is requested it is null, so any typed code
     * fails the comparison in signUp.
     */
    private String verification_code;
    /**
     * AES key of the latest code request; every request replaces it with a new one.
     */
    private String aesKey;
    private TextInputEditText et_invite_code;
    private View loading_base;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        initView();

        //设置状态栏和导航栏的颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(getResources().getColor(R.color.white_1));
            window.setNavigationBarColor(getResources().getColor(R.color.white));
        }
    }

    private void initView(){
        btnBack = findViewById(R.id.btnBack);
        btn_get_code = findViewById(R.id.btn_get_code);
        btnSignup = findViewById(R.id.btnSignup);
        et_email = findViewById(R.id.email);
        et_password = findViewById(R.id.et_password);
        et_password_confirm = findViewById(R.id.et_password_confirm);
        et_verification_code = findViewById(R.id.et_verification_code);
        et_invite_code = findViewById(R.id.et_invite_code);
        loading_base = findViewById(R.id.loading_base);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = et_email.getText().toString();
                if(checkEmailValid(email)){
                    // The button is disabled and dimmed before the request, so a second tap cannot
                    // start a second countdown. runnableTimer restores it when the count reaches
                    // zero.
                    btn_get_code.setClickable(false);
                    btn_get_code.setAlpha(0.4f);
                    seconds = 60;
                    //启动倒计时
                    handler.postDelayed(runnableTimer,0);

                    // The countdown runs whether or not the send succeeds. A failed send only
                    // shows a toast, so the button stays locked until the countdown ends.
                    sendVerificationCode(email);

                }
            }
        });

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });
    }

    /**
     * Built during activity construction on the main thread, so it runs on the main looper.
     * Worker-thread outcomes can therefore touch views here, and runnableTimer is scheduled on it
     * too.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code-request outcomes only toast, because requesting a code never shows the overlay
            // or locks btnSignup. Each sign-up outcome below undoes both.
            if(msg.what == SEND_VERIFICATION_CODE_SUCCESS){ //验证码发送成功
                Toast.makeText(SignUpActivity.this, getString(R.string.send_code_success), Toast.LENGTH_LONG).show();
            }else if(msg.what == SEND_VERIFICATION_CODE_FAILED){ //验证码发送失败
                Toast.makeText(SignUpActivity.this, getString(R.string.send_code_failed), Toast.LENGTH_SHORT).show();
            }else if(msg.what == NETWORK_EXCEPTION){ //服务器网络异常
                // NETWORK_EXCEPTION can come from either request. In both cases it hides the
                // overlay and makes sign-up clickable again.
                Toast.makeText(SignUpActivity.this, getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
                loading_base.setVisibility(View.INVISIBLE);
                btnSignup.setClickable(true);
            }else if(msg.what == REGISTER_SUCCESS){ //注册成功
                loading_base.setVisibility(View.INVISIBLE);
                btnSignup.setClickable(true);
                showRegisterSuccess();
            }else if(msg.what == REGISTER_EXIST){ //账号已存在
                Toast.makeText(SignUpActivity.this, getString(R.string.account_already_exit), Toast.LENGTH_SHORT).show();
                loading_base.setVisibility(View.INVISIBLE);
                btnSignup.setClickable(true);
            }else if(msg.what == REGISTER_FAILED){
                Toast.makeText(SignUpActivity.this,getString(R.string.sign_up_failed),Toast.LENGTH_SHORT).show();
                loading_base.setVisibility(View.INVISIBLE);
                btnSignup.setClickable(true);
            }else if(msg.what == INVITE_CODE_ERROR){
                Toast.makeText(SignUpActivity.this,getString(R.string.invite_code_error),Toast.LENGTH_SHORT).show();
                loading_base.setVisibility(View.INVISIBLE);
                btnSignup.setClickable(true);
            }
        }
    };

    /**
     * Asks CommonDialogFragment for a single-button dialog that ignores outside touches. Its
     * button dismisses the dialog and finishes the activity.
     */
    public void showRegisterSuccess() {
        CommonDialogParam param = new CommonDialogParam();
        param.titleResId = R.string.remind;
        param.contentResId = R.string.sign_up_success;
        param.bt2ResId = R.string.ok;
        param.canceledOnTouchOutside = false;
        param.enableCancel = true;
        CommonDialogFragment commonDialog = CommonDialogFragment.getCommonDialog(this, param, CommonDialogFragment.DIALOG_TYPE_SINGLE_BUTTON);
        commonDialog.setOnClickListener(new CommonDialogFragment.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
    }


    /**
     * Checks run in a fixed order: email, then password match, then code match. Each failure shows
     * its own toast, and the email check toasts by itself. Only when all three pass does it lock
     * the button, show the overlay and start the POST thread.
     */
    private void signUp(){
        String email = et_email.getText().toString();
        String password = et_password.getText().toString();
        String password_confirm = et_password_confirm.getText().toString();
        String verification_code = et_verification_code.getText().toString();
        String invite_code = et_invite_code.getText().toString();
        if(checkEmailValid(email)){
            if(password.equals(password_confirm)){
                // this.verification_code is the generated field. The bare name is the local
                // holding the typed input, which shadows the field.
                if(verification_code.equals(this.verification_code)){
                    loading_base.setVisibility(View.VISIBLE);
                    // Stays unclickable until handler receives one of the sign-up outcomes, so one
                    // submission runs at a time.
                    btnSignup.setClickable(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpURLConnection connection = null;
                            try {
                                // POSTed over TLS: the password stays out of URLs; the server checks the mailed code
                                String body = "email="+
                                        URLEncoder.encode(email, "UTF-8")+
                                        "&password="+
                                        URLEncoder.encode(password, "UTF-8")+
                                        "&invite="+
                                        URLEncoder.encode(invite_code, "UTF-8")+
                                        "&verification_code="+
                                        URLEncoder.encode(verification_code, "UTF-8");
                                URL url = new URL("https://app-server.example/app/register");
                                connection = (HttpURLConnection) url.openConnection();
                                connection.setRequestMethod("POST");
                                connection.setConnectTimeout(5000);
                                connection.setReadTimeout(5000);
                                connection.setDoOutput(true);
                                // setDoOutput lets the request carry this body. The later
                                // getInputStream call throws on an HTTP error status, and that
                                // lands in the catch as NETWORK_EXCEPTION.
                                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
                                InputStream is = connection.getInputStream();
                                byte[] bytes = MainFragment.readInputStream(is);
                                String result = new String(bytes, StandardCharsets.UTF_8);
                                Log.d(TAG, "register result: "+result);
                                Message msg = Message.obtain();
                                // The whole body must match exactly. success, exist and
                                // invite_code_error map to their own messages; anything else,
                                // including a trailing newline, becomes REGISTER_FAILED.
                                if(result.equals("success")){ //注册成功
                                    msg.what = REGISTER_SUCCESS;
                                }else if(result.equals("exist")){ //账号已存在
                                    msg.what = REGISTER_EXIST;
                                }else if(result.equals("invite_code_error")){
                                    msg.what = INVITE_CODE_ERROR;
                                }else { //注册失败
                                    msg.what = REGISTER_FAILED;
                                }
                                handler.sendMessage(msg);
                            }catch (Exception e){
                                e.printStackTrace();
                                Log.e(TAG,""+e);
                                Message msg = Message.obtain();
                                msg.what = NETWORK_EXCEPTION;
                                handler.sendMessage(msg);
                            }finally {
                                // connection is still null if building the body or URL threw
                                // first, hence the check.
                                if(connection!=null){
                                    connection.disconnect();
                                }
                            }
                        }
                    }).start();

                }else {
                    Toast.makeText(this,"Incorrect code",Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(this,"Please make sure the password is the same！",Toast.LENGTH_SHORT).show();
            }
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnableTimer); // the countdown ends with the screen
    }

    /**
     * The field is overwritten before any network call, so an earlier code stops matching even if
     * this send later fails. The code, behind a fixed prefix, is AES-encrypted with a fresh key
     * and IV and then Base64-encoded. The AES key itself is passed through RSAUtils.encrypt so it
     * can travel with the request.
     */
    private void sendVerificationCode(String email){
        verification_code = generateRandomCode();
        String code = "aaaabbbbcc" + verification_code;

        aesKey = AESUtils.initAESKey();
        String aesIV = AESUtils.generateAesIV16();
        byte[] encrypted = AESUtils.encodeAES(aesKey.getBytes(), code, aesIV);
        String strEncryptCode = AESUtils.byte2Base64StringFun(encrypted);
        String encryptAESKey = RSAUtils.encrypt(aesKey);
        Log.d(TAG, "encode verification_code: "+strEncryptCode);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Everything travels in the query string of a GET. The encrypted values are
                    // URL-encoded because Base64 output can contain plus, slash and equals signs.
                    String sburl = "http://app-server.example/app/verification_code?email="+
                            email+
                            "&verification_code="+
                            URLEncoder.encode(strEncryptCode, "UTF-8")+
                            "&encryptAES="+
                            URLEncoder.encode(encryptAESKey, "UTF-8")+
                            "&aesIV="+
                            URLEncoder.encode(aesIV, "UTF-8");
                    URL url = new URL(sburl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    InputStream is = connection.getInputStream();
                    byte[] bytes = MainFragment.readInputStream(is);
                    String result = new String(bytes, StandardCharsets.UTF_8);
                    Log.d(TAG, "send verification code: "+result);
                    Message msg = Message.obtain();
                    // As with registration, only an exact "success" body counts. Any other body
                    // gives SEND_VERIFICATION_CODE_FAILED, and an exception gives
                    // NETWORK_EXCEPTION.
                    if(result.equals("success")){
                        msg.what = SEND_VERIFICATION_CODE_SUCCESS;
                        handler.sendMessage(msg);
                    }else {
                        msg.what = SEND_VERIFICATION_CODE_FAILED;
                        handler.sendMessage(msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = NETWORK_EXCEPTION;
                    handler.sendMessage(msg);
                    Log.e(TAG,""+e);

                }finally {
                    if(connection!=null){
                        connection.disconnect();
                    }
                }
            }
        }).start();



    }

    /**
     * Appends six independent digits from 0 to 9 drawn from SecureRandom, so leading zeros are
     * kept and there are 1,000,000 possible codes. For example, the draws 0, 4, 7, 0, 1, 9 give
     * "047019".
     */
    private String generateRandomCode(){
        StringBuilder code = new StringBuilder();
        SecureRandom random = new SecureRandom();
        int length = 6;
        for(int i=0;i<length;i++){
            code.append(random.nextInt(10));  //0-9
        }
        return code.toString();
    }

    //检验邮箱地址是否合法
    private boolean checkEmailValid(String email){
        String pattern = "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+";
        if(!email.matches(pattern)){
            Log.i(TAG, "checkEmailValid: 邮箱（"+email+"）校验未通过，格式不对!");
            Toast.makeText(this,"email error！",Toast.LENGTH_SHORT).show();
            return false;
        }else {
            return true;
        }
    }

    /**
     * Ticks on the main thread. With seconds at 60, the immediate first run shows 59, and each run
     * reposts itself one second later. After 59 more seconds the count reaches 0, the button's
     * label, alpha and clickability are restored, and nothing further is posted.
     */
    private Runnable runnableTimer = new Runnable() {
        @Override
        public void run() {
            seconds --;
            btn_get_code.setText(getString(R.string.get_verification_code) + "(" + seconds + ")");
            if(seconds == 0){
                btn_get_code.setClickable(true);
                btn_get_code.setAlpha(1f);
                btn_get_code.setText(getString(R.string.get_verification_code));
                handler.removeCallbacks(runnableTimer);
            }
            if(seconds>0){
                handler.postDelayed(runnableTimer,1000);
            }
        }
    };
}
