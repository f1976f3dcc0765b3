/*
 * Shows the privacy policy as a bundled HTML page in a WebView, choosing the Simplified Chinese,
 * Traditional Chinese or English copy from the device locale, then paints light status and
 * navigation bars.
 */
package com.quavalia.spacevpn.view;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavalia.spacevpn.R;

import java.util.Locale;

public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        TextView tvTitle=findViewById(R.id.tv_title);
        tvTitle.setText(R.string.privacy);
        WebView mWebView=findViewById(R.id.mWebView);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // Country TW wins over language, so a device set to en-TW also gets "zh_rTW". Otherwise
        // only the language code is kept: zh-CN gives "zh" and the Chinese page, while ja-JP gives
        // "ja", which matches neither branch and falls through to English.
        String lang = "TW".equals(Locale.getDefault().getCountry()) ? "zh_rTW" : Locale.getDefault().getLanguage();
        if (lang.equals("zh")) {
            mWebView.loadUrl("file:///android_asset/zh/privacy.html");
        }else if (lang.equals("zh_rTW")) {
            mWebView.loadUrl("file:///android_asset/zh_rTW/privacy.html");
        }else {
            mWebView.loadUrl("file:///android_asset/en/privacy.html");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            // Translucent status must be cleared and bar-background drawing enabled, or
            // setStatusBarColor below has no visible effect.
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            w.setStatusBarColor(getResources().getColor(R.color.white_1));
            w.setNavigationBarColor(getResources().getColor(R.color.white));
        }
    }
}
