/*
 * Shows the reward-points screen: the current score, a button that trades points for VIP status,
 * and a button that plays a rewarded ad to earn more points. Two kinds of ad are loaded into
 * fields, a rewarded ad and a rewarded interstitial, and the watch button plays whichever is
 * ready, checking the rewarded ad first. Earning a reward or exchanging points only sends a
 * request through HttpRequestManager. The displayed score is re-read from DeviceManager when
 * EventBus events arrive or the screen resumes. Ad reloads are scheduled on one main-thread
 * Handler that onDestroy clears, and both loaders do nothing while a logged-in user's login has
 * not expired.
 */
package com.quavalia.spacevpn.view;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.eventbus.ClickRewardScoreEvent;
import com.quavalia.spacevpn.eventbus.ExchangeVipSuccessEvent;
import com.quavalia.spacevpn.eventbus.UpdateRewardScoreEvent;
import com.quavalia.spacevpn.manager.DeviceManager;
import com.quavalia.spacevpn.manager.HttpRequestManager;

import de.greenrobot.event.EventBus;

public class RewardRuleActivity extends BaseActivity implements  OnUserEarnedRewardListener {

    private static final String TAG = "RewardRuleActivity";

    /**
     * Built on the main thread during construction, so its delayed ad reloads also run on the main
     * thread; onDestroy drops any that are still pending.
     */
    private Handler handler = new Handler();

    private AdView mAdView;

    /**
     * Set by a successful load and cleared once the ad is dismissed or fails to show, so non-null
     * means a rewarded ad is ready to play.
     */
    private RewardedAd mRewardedAd;
    /**
     * Follows the same life cycle as mRewardedAd, but it is only played when no rewarded ad is
     * ready.
     */
    private RewardedInterstitialAd rewardedInterstitialAd;

    private TextView points;

    private View watch_ad;

    /**
     * Loading overlay that is shown while a VIP exchange request is in flight and hidden by
     * ExchangeVipSuccessEvent.
     */
    private View loading_base;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_rule);

        // Registered before any request can be sent, so the score and exchange events are
        // received; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // Google Admob
        mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The rewarded ad is requested at once, while the rewarded interstitial waits until SDK
        // initialization has finished.
        initRewardedAd();

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadRewardedInterstitialAd();
            }
        });

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.reward_rules);

        ImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // An exchange needs at least 500 points: a score of 499 only shows a toast, while 500
        // sends the request and raises the overlay. This handler does not change the local score.
        findViewById(R.id.exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( DeviceManager.getInstance().getReward_score() < 500){
                    Toast.makeText(RewardRuleActivity.this, getString(R.string.credits_insufficient), Toast.LENGTH_SHORT).show();
                }
                else {
                    HttpRequestManager.getInstance().requestExchangeVip(DeviceManager.getInstance().getUniqueId());
                    // loading_base is assigned further down in onCreate, and a click can only
                    // arrive after onCreate returns, so the field is set by then.
                    loading_base.setVisibility(View.VISIBLE);
                }
            }
        });

        watch_ad = findViewById(R.id.watch_ad);
        watch_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardVideoAd();
            }
        });


        points = findViewById(R.id.points);
        // Initial value only; later changes are shown by onResume and the EventBus handlers.
        points.setText(String.valueOf(DeviceManager.getInstance().getReward_score()));


        loading_base = findViewById(R.id.loading_base);

        // changing status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // set status bar color
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(getResources().getColor(R.color.white_1));
            // set navigation bar color
            window.setNavigationBarColor(getResources().getColor(R.color.white));
        }
    }





    /**
     * Loads a rewarded ad into mRewardedAd unless a user is logged in and that login has not
     * expired; both checks must hold for the load to be skipped. A failed load leaves the field
     * null, and unlike the interstitial loader this one does not reschedule itself.
     */
    private void initRewardedAd(){
        // no ads for users with an active login
        if( LoginStatus.getInstance().getUser() != null && !LoginStatus.getInstance().isExpired()){
            return;
        }


        Log.d(TAG, "init rewarded ads...");
        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, "Ad load error.");
                        Log.d(TAG, loadAdError.toString());
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "RewardedAd was loaded.");
                    }
                });
    }

    /**
     * The content callback is attached before show, so dismissal and show failures are both seen.
     * Either outcome clears the field, because a shown rewarded ad cannot be played again, and
     * then schedules a reload after 5000 ms.
     */
    public void showRewardedAd() {
        if (mRewardedAd != null) {
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d(TAG, "mRewardedAd was clicked.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Log.d(TAG, "Ad dismissed fullscreen content.");
                    mRewardedAd = null;

                    // The reload goes through initRewardedAd again, so it is skipped if the user
                    // has logged in meanwhile.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initRewardedAd();
                        }
                    }, 5*1000);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.e(TAG, "Ad failed to show fullscreen content.");
                    mRewardedAd = null;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initRewardedAd();
                        }
                    }, 5*1000);
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d(TAG, "Ad recorded an impression.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d(TAG, "Ad showed fullscreen content.");
                }
            });


            // Earning the reward only asks the server to add points for this device's unique id;
            // the on-screen score is refreshed by the event handlers or onResume, not here.
            mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d(TAG, "The user earned the reward.");
                    int rewardAmount = rewardItem.getAmount();
                    String rewardType = rewardItem.getType();
                    HttpRequestManager.getInstance().requestAddRewardScore(DeviceManager.getInstance().getUniqueId());
                }
            });
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Loads the rewarded interstitial under the same login check as initRewardedAd. A failed load
     * retries every 5000 ms, so retries go on until a load succeeds, the login check returns
     * early, or onDestroy clears the handler.
     */
    public void loadRewardedInterstitialAd() {

        if( LoginStatus.getInstance().getUser() != null && !LoginStatus.getInstance().isExpired()){
            return;
        }

        Log.d(TAG, "load RewardedInterstitialAd =====================>>>>>>>>>>>>>>>>>>>>>");
        RewardedInterstitialAd.load(this, "ca-app-pub-0000000000000000/1111111111",
                new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        Log.d(TAG, "RewardedInterstitialAd was loaded.");
                        rewardedInterstitialAd = ad;

                        // The callback is attached at load time, so it is already in place when
                        // showRewardVideoAd plays this ad.
                        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                Log.d(TAG, "rewardedInterstitialAd was clicked.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                rewardedInterstitialAd = null;

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadRewardedInterstitialAd();
                                    }
                                }, 5*1000);

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                rewardedInterstitialAd = null;

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadRewardedInterstitialAd();
                                    }
                                }, 5*1000);
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d(TAG, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d(TAG, "Ad showed fullscreen content.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the error.
                        Log.d(TAG, "RewardedInterstitialAd load error!");
                        Log.d(TAG, adError.toString());
                        rewardedInterstitialAd = null;

                        // Each retry calls this method afresh, which re-runs the login check
                        // before loading again.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadRewardedInterstitialAd();
                            }
                        }, 5*1000);

                    }
                });
    }


    /**
     * Picks the ad for the watch button: a ready rewarded ad first, then the rewarded
     * interstitial, otherwise a toast saying no ad is available. The interstitial reports its
     * reward to this activity's onUserEarnedReward.
     */
    public void showRewardVideoAd(){
        if (mRewardedAd != null) {
            showRewardedAd();
        } else if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd.show(this, this);
        } else {
            Toast.makeText(this, getString(R.string.no_ad_resources), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        Log.i(TAG, "User earned reward.");
        HttpRequestManager.getInstance().requestAddRewardScore(DeviceManager.getInstance().getUniqueId());
    }



    @Override
    protected void onResume() {
        super.onResume();

        if( points != null ) {
            points.setText(String.valueOf(DeviceManager.getInstance().getReward_score()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the bus from holding this destroyed activity and delivering events
        // to it.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null); // pending ad reloads end with the screen
    }


    /**
     * EventBus calls methods with this name on the main thread, choosing the one whose parameter
     * type matches the posted event; this one redisplays the stored score.
     */
    public void onEventMainThread(UpdateRewardScoreEvent event) {
        Log.d(TAG, "onEventMainThread: UpdateRewardScoreEvent ---> ");
        if( points != null ) {
            points.setText(String.valueOf(DeviceManager.getInstance().getReward_score()));
        }
    }


    /**
     * Also redisplays the stored score, here in response to a click-score event.
     */
    public void onEventMainThread(ClickRewardScoreEvent event) {
        Log.d(TAG, "onEventMainThread: click Score Event ");
        if( points != null ){
            points.setText(String.valueOf(DeviceManager.getInstance().getReward_score()));
        }
    }


    /**
     * Ends the wait started by the exchange button by hiding the overlay.
     */
    public void onEventMainThread(ExchangeVipSuccessEvent event) {
        Log.d(TAG, "onEventMainThread: Exchange Vip Success Event ");
        loading_base.setVisibility(View.GONE);
    }

}
