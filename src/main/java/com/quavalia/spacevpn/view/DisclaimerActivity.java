/*
 * Shows the disclaimer screen. It inflates its layout, titles it with the disclaimer string,
 * routes the back button through normal back handling, and on Android 5.0 and later paints the
 * status and navigation bars white with dark status icons.
 */
package com.quavalia.spacevpn.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavalia.spacevpn.R;

public class DisclaimerActivity extends AppCompatActivity {

    private ImageButton btnBack;
    private TextView tv_title;

    @SuppressLint("UseCompatLoadingForDrawables")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        tv_title = findViewById(R.id.tv_title);
        btnBack = findViewById(R.id.btnBack);
        tv_title.setText(getString(R.string.disclaimer));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //android沉浸式效果，5.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            //先清除4.4的半透明状态
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set for setStatusBarColor and
            // setNavigationBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //设置状态栏字体为深色 需api23以上
            // White bars need the light-status flag above; without it, the status icons would be
            // light on a white bar.
            window.setStatusBarColor(getResources().getColor(R.color.white_1)); //状态栏背景变为白色
            window.setNavigationBarColor(getResources().getColor(R.color.white)); //虚拟导航栏背景也变成白色
        }
    }
}
