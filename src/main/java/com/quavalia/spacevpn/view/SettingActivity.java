/*
 * Settings screen offering three app languages and a link to change the password. onCreate marks
 * the option matching the current locale. A click on any other option marks it and disables all
 * three. 600 ms later it sets the first-launch flag, stores the language code under "language",
 * and calls LanguageUtils.changeAppLanguage with SplashActivity. On API 21 and up it also
 * recolours the status and navigation bars.
 */
package com.quavalia.spacevpn.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.util.LanguageUtils;
import com.quavalia.spacevpn.util.SharePreferenceUtils;
import com.quavalia.spacevpn.util.Utils;

public class SettingActivity extends BaseActivity {
    private RelativeLayout zh_group, en_group, ft_group, modify_password_group;
    private ImageView zh_bg, en_bg, ft_bg, zh_check, en_check, ft_check;
    private TextView tv_title;
    private ImageButton btnBack;
    /**
     * Read once in onCreate from the current locale. The click handlers compare against these
     * values, and they do not change after a click.
     */
    private String language, area;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        zh_group = (RelativeLayout) findViewById(R.id.zh_group);
        en_group = (RelativeLayout) findViewById(R.id.en_group);
        ft_group = (RelativeLayout) findViewById(R.id.ft_group);
        modify_password_group = (RelativeLayout) findViewById(R.id.modify_password_group);
        zh_bg = (ImageView) findViewById(R.id.zh_bg);
        en_bg = (ImageView) findViewById(R.id.en_bg);
        ft_bg = (ImageView) findViewById(R.id.ft_bg);
        zh_check = (ImageView) findViewById(R.id.zh_check);
        en_check = (ImageView) findViewById(R.id.en_check);
        ft_check = (ImageView) findViewById(R.id.ft_check);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.settings));

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The mark follows the locale. zh with area TW marks the ft option, any other zh area
        // marks zh, and every other language marks en. For example zh_HK marks zh and fr_FR marks
        // en.
        language = getResources().getConfiguration().locale.getLanguage();
        area = getResources().getConfiguration().locale.getCountry();
        if ("zh".equals(language)) {
            if ("TW".equals(area)) {
                ft_bg.setVisibility(View.VISIBLE);
                ft_check.setVisibility(View.VISIBLE);
            } else {
                zh_bg.setVisibility(View.VISIBLE);
                zh_check.setVisibility(View.VISIBLE);
            }
        } else {
            en_bg.setVisibility(View.VISIBLE);
            en_check.setVisibility(View.VISIBLE);
        }

        zh_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips only for an exact zh-CN locale. With zh_HK the zh option is already
                // marked, yet clicking it still applies "zh".
                if (!language.equals("zh") || !area.equals("CN")) {
                    zh_bg.setVisibility(View.VISIBLE);
                    zh_check.setVisibility(View.VISIBLE);
                    en_bg.setVisibility(View.GONE);
                    en_check.setVisibility(View.GONE);
                    ft_bg.setVisibility(View.GONE);
                    ft_check.setVisibility(View.GONE);
                    // Disables every option, this one too, during the 600 ms delay so a second pick
                    // cannot queue another language change.
                    zh_group.setClickable(false);
                    en_group.setClickable(false);
                    ft_group.setClickable(false);

                    // 延迟切换语言
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The flag and the preference are written before changeAppLanguage is
                            // called with SplashActivity.
                            Utils.setIsFirstLaunch(true);
                            SharePreferenceUtils.putString(SettingActivity.this, "language", "zh");
                            LanguageUtils.changeAppLanguage(SettingActivity.this, "zh", SplashActivity.class, true);
                        }
                    }, 600);
                }
            }
        });

        en_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the language is compared, so en_US and en_GB both skip. Under fr_FR the en
                // option is marked, but clicking it still applies "en".
                if (!language.equals("en")) {
                    en_bg.setVisibility(View.VISIBLE);
                    en_check.setVisibility(View.VISIBLE);
                    zh_bg.setVisibility(View.GONE);
                    zh_check.setVisibility(View.GONE);
                    ft_bg.setVisibility(View.GONE);
                    ft_check.setVisibility(View.GONE);
                    // Same lock as the zh option: none of the three groups responds again during
                    // the delay.
                    en_group.setClickable(false);
                    zh_group.setClickable(false);
                    ft_group.setClickable(false);

                    // 延迟切换语言
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.setIsFirstLaunch(true);
                            SharePreferenceUtils.putString(SettingActivity.this, "language", "en");
                            LanguageUtils.changeAppLanguage(SettingActivity.this, "en", SplashActivity.class, true);
                        }
                    }, 600);
                }
            }
        });
        ft_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips only for an exact zh-TW locale; zh_CN or en_US both proceed.
                if (!language.equals("zh") || !area.equals("TW")) {
                    ft_bg.setVisibility(View.VISIBLE);
                    ft_check.setVisibility(View.VISIBLE);
                    zh_bg.setVisibility(View.GONE);
                    zh_check.setVisibility(View.GONE);
                    en_bg.setVisibility(View.GONE);
                    en_check.setVisibility(View.GONE);
                    ft_group.setClickable(false);
                    zh_group.setClickable(false);
                    en_group.setClickable(false);

                    // 延迟切换语言
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.setIsFirstLaunch(true);
                            // Stores "zh_rTW", a different form from the plain "zh" and "en" the
                            // other options store.
                            SharePreferenceUtils.putString(SettingActivity.this, "language", "zh_rTW");
                            LanguageUtils.changeAppLanguage(SettingActivity.this, "zh_rTW", SplashActivity.class, true);
                        }
                    }, 600);
                }
            }
        });

        // Not disabled by the language clicks, so the password screen can still open during the
        // 600 ms delay.
        modify_password_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, ModifyPasswordActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 状态栏修改
         **/
        // API 21 以上，可以修改顶部状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //通过修改window的属性进行修改
            Window window = getWindow();
            //清除透明状态栏的属性
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Without this flag, setStatusBarColor and setNavigationBarColor below have no visible
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏的字体颜色的属性
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            //设置状态栏的背景色，也就是最上部的背景色
            window.setStatusBarColor(getResources().getColor(R.color.white_1));
            //修改底部导航栏的背景色
            window.setNavigationBarColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Only delegates, so btnBack and the system back key behave the same.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
