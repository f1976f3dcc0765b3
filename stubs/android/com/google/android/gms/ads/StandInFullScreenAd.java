// The stand-in's own base (no such class in Google Mobile Ads): what the stand-in interstitial,
// rewarded and rewarded interstitial ads share. A load answers onAdLoaded on the main thread; a
// show plays as a user who watches the ad to its end: shown, impression, reward (if a listener is
// given) and dismissed, on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class StandInFullScreenAd {
    private static final String TAG = "StandInAd";

    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected static <T> void answerLoad(final AdLoadCallback<T> loadCallback, final T ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "loaded " + ad.getClass().getSimpleName());
                loadCallback.onAdLoaded(ad);
            }
        });
    }

    protected void present(final OnUserEarnedRewardListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "showing " + getClass().getSimpleName());
                FullScreenContentCallback cb = callback;
                if (cb != null) {
                    cb.onAdShowedFullScreenContent();
                    cb.onAdImpression();
                }
                if (listener != null) listener.onUserEarnedReward(new RewardItem(1, "reward"));
                if (cb != null) cb.onAdDismissedFullScreenContent();
            }
        });
    }
}
