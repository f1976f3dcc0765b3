package com.quavalia.spacevpn.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quavalia.spacevpn.databinding.ActivitySplashBinding;
import com.quavalia.spacevpn.util.Utils;

/**
 * Launcher screen: shows the splash layout for a moment, then opens MainActivity.
 */
public class SplashActivity extends BaseActivity {

    /**
     * In milliseconds.
     */
    private static final int SPLASH_TIME = 1000;

    private ActivitySplashBinding binding;
    /**
     * Created on the main thread, so startMainRunnable runs on the main looper.
     */
    private final Handler handler = new Handler();

    private final Runnable startMainRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setClass(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            // Finished so that Back from the main screen does not return here.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Learn the latest version at start, so that an outdated one blocks connecting.
        Utils.checkUpgrade(false);
        // The delay starts only after the upgrade check has been started.
        handler.postDelayed(startMainRunnable, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash screen early does not open the main screen afterwards.
        handler.removeCallbacks(startMainRunnable);
        super.onDestroy();
    }
}
