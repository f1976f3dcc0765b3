/*
 * Shows the affiliate screen for the user held by the LoginStatus singleton, read once in
 * onCreate. The user's invitation code and earned reward fill the text views. The QR button opens
 * QrcodeActivity. The share button copies a fixed download link to the clipboard and confirms with
 * a toast. With no user, a login prompt replaces the code and the reward line keeps whatever the
 * layout gives it.
 */
package com.quavalia.spacevpn.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.model.User;

public class ShareActivity extends AppCompatActivity {

    private ScaleAnimRelativeLayout qrcode_btn;
    private ScaleAnimRelativeLayout share_link_btn;
    private TextView tv_invitation_code;
    private TextView tv_rewarded;
    private User user;
    /**
     * Count of successful invitations. It stays 0 when no user is logged in, so the reward line at
     * the end of onCreate is never overwritten in that case.
     */
    private int invite_times;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        user = LoginStatus.getInstance().getUser();
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.affiliates);
        qrcode_btn = findViewById(R.id.qrcode_btn);
        share_link_btn = findViewById(R.id.share_link_btn);
        tv_invitation_code = findViewById(R.id.tv_invitation_code);
        if(user!=null){
            tv_invitation_code.setText(LoginStatus.getInstance().getUser().getInvite_code());
            // getInvite_times returns a string, so it is parsed to an int here. The result is only
            // used for the reward-days text set at the end of onCreate.
            invite_times = Integer.parseInt(user.getInvite_times());
        }else {
            tv_invitation_code.setText(getString(R.string.login_to_display));
        }

        //点击打开二维码页面
        qrcode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ShareActivity.this, QrcodeActivity.class);
                startActivity(intent);
            }
        });

        //点击复制链接到剪切板
        share_link_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // A raw URI clip carries the link itself rather than plain text. The label is only
                // the clip's description.
                final ClipData clipData = ClipData.newRawUri("Label",
                        Uri.parse("http://app-server.example/downloadPage"));
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(ShareActivity.this,getString(R.string.copy_text),Toast.LENGTH_LONG).show();

            }
        });

        //设置状态栏和导航栏的颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor and setNavigationBarColor exist from Lollipop on, which is why
            // this block sits behind the version check. Older devices keep the theme's bar
            // colours.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(getResources().getColor(R.color.white_1));
            window.setNavigationBarColor(getResources().getColor(R.color.white));
        }

        //点击返回
        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tv_rewarded = findViewById(R.id.tv_rewarded);
        // Each invitation is worth 30 days. For example, 3 invitations give 90 followed by a space
        // and the localized days word. At 0 the layout's own text is kept.
        if(invite_times>0){
            tv_rewarded.setText((invite_times * 30) + " " + getString(R.string.days));
        }
    }


}
