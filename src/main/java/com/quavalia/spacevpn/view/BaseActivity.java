package com.quavalia.spacevpn.view;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.quavalia.spacevpn.R;

public class BaseActivity extends AppCompatActivity {

    /**
     * White status and navigation bars with dark status icons, as the app's other screens set them.
     */
    protected void setLightSystemBars() {
        Window window = getWindow();
        // The translucent flag would override the colors set below, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to paint them.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // This replaces all earlier system UI flags. The light flag makes the status bar icons
        // dark so they show on white.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.white_1));
        window.setNavigationBarColor(getResources().getColor(R.color.white));
    }
}
