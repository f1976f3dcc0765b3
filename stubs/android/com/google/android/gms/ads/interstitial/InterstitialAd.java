// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads): see
// StandInFullScreenAd for what load and show do.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;

public class InterstitialAd extends StandInFullScreenAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        // Every load succeeds here, unlike Google Mobile Ads, where a load can end in
        // onAdFailedToLoad.
        answerLoad(loadCallback, new InterstitialAd());
    }

    public void show(Activity activity) {
        present(null);
    }
}
