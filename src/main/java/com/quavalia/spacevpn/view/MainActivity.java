/*
 * Runs the app's main screen: three pager tabs for the main, purchase and user-info fragments, a
 * line-selection panel, and the ad, announcement and upgrade flows around them. onCreate starts
 * the rewarded and rewarded-interstitial ad loads, asks ServerManager for the line list, builds
 * the tabs and the LineViewManager panel, and then waits for EventBus events;
 * ReceiveServersInfoEvent fills the panel's list. Picking a line leads to requestOVPN, whose
 * worker thread stores a decrypted config in ServerManager and posts a result code to the shared
 * main-thread handler, which hands off to MainFragment. The ad fields are shared state: load
 * callbacks set them, dismissal or failure clears them, and showAdDialog offers a speed-up only
 * while one is held. The same handler carries every delayed retry and timer, so onDestroy clears
 * it together with the EventBus registration.
 */
package com.quavalia.spacevpn.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavalia.spacevpn.App;
import com.quavalia.spacevpn.ConnectionStatus;
import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.SharedPreference;
import com.quavalia.spacevpn.adapter.MyFragmentPagerAdapter;
import com.quavalia.spacevpn.adapter.ServerAdapter;
import com.quavalia.spacevpn.eventbus.Ip2RegionEvent;
import com.quavalia.spacevpn.eventbus.LoginSuccessEvent;
import com.quavalia.spacevpn.eventbus.ReceiveServersInfoEvent;
import com.quavalia.spacevpn.eventbus.TokenInvalidationEvent;
import com.quavalia.spacevpn.eventbus.UpgradeEvent;
import com.quavalia.spacevpn.eventbus.WebSocketConnectEvent;
import com.quavalia.spacevpn.eventbus.WebSocketDisconnectEvent;
import com.quavalia.spacevpn.interfaces.ChangeServer;
import com.quavalia.spacevpn.interfaces.NavItemClickListener;
import com.quavalia.spacevpn.manager.DeviceManager;
import com.quavalia.spacevpn.manager.HttpRequestManager;
import com.quavalia.spacevpn.manager.LineViewManager;
import com.quavalia.spacevpn.manager.ServerManager;
import com.quavalia.spacevpn.model.Server;
import com.quavalia.spacevpn.model.User;
import com.quavalia.spacevpn.util.AESUtils;
import com.quavalia.spacevpn.util.DownloadTask;
import com.quavalia.spacevpn.util.PermissionUtils;
import com.quavalia.spacevpn.util.RSAUtils;
import com.quavalia.spacevpn.util.SharePreferenceUtils;
import com.quavalia.spacevpn.util.UniqueIDUtils;
import com.quavalia.spacevpn.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements NavItemClickListener so clickedItem can forward a chosen server to the main fragment,
 * and OnUserEarnedRewardListener so the rewarded interstitial shown in showRewardVideoAd can
 * report its reward straight to this activity.
 */
public class MainActivity extends BaseActivity implements NavItemClickListener, OnUserEarnedRewardListener {

    public final static String TAG = "MainActivity";
    private final static String DOWNLOAD_NAME = "upgradeTest";

    /**
     * Slot indices passed to MyFragmentPagerAdapter.instantiateItem and ViewPager.setCurrentItem.
     * The getters below cast whatever sits at these slots, so the values must match the adapter's
     * page order or the casts throw.
     */
    public final static int MAIN_FRAGMENT_POSITION = 0;
    public final static int PURCHASE_FRAGMENT_POSITION = 1;
    public final static int USER_INFO_FRAGMENT_POSITION = 2;

    /**
     * Positions compared in onPageSelected to choose which tab gets the black icon and the visible
     * point. They hold the same values as the *_FRAGMENT_POSITION constants, so both sets must
     * change together.
     */
    public final static int PAGE_ONE = 0;
    public final static int PAGE_TWO = 1;
    public final static int PAGE_THREE = 2;


    private ViewPager viewPager;
    private TabLayout tabLayout;

    private Fragment fragment;
    private PurchaseFragment purchaseFragment;
    private UserInfoFragment userInfoFragment;
    /**
     * Begun when the field is initialised, which happens as the activity object is built, before
     * onCreate runs. onCreate commits it once, right after initializeAll.
     */
    private FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
    private MyFragmentPagerAdapter mAdapter;
    private ChangeServer changeServer;
    /**
     * Set by initializeAll from getServerList, which returns a new empty list. clickedItem reads
     * entries from this list by index.
     */
    private ArrayList<Server> serverLists;

    private User savedUser = null;
    /**
     * Last position tapped in the line list. The position that requestOVPN actually sends is the
     * one stored in ServerManager, which each tap also sets.
     */
    private int selectItemPos = 0;

    private SharedPreference sharedPreference;
    private FirebaseAnalytics mFirebaseAnalytics;

    private LineViewManager linePageView;
    private View linePageContent;

    private View selectItem;

    /**
     * Bundle key that onSaveInstanceState sets to true. onCreate reads it into isRebuild, and a
     * re-created activity then skips forcing the line panel back to its unexpanded state.
     */
    public final static String IS_REBUILD = "is_rebuild";
    private boolean isRebuild = false;

    private ImageView iv_vip;
    private TextView user_name;
    private TextView button_text;

    private RecyclerView serverListRv;
    public ServerAdapter serverAdapter;

    /**
     * Set when the user accepts the speed-up dialog. Whichever reward callback fires first clears
     * it, so the success toast appears at most once per accepted offer.
     */
    private boolean needToastSpeedup = false;

    /**
     * Guards showAdDialog and showNetworkTestingDialog so that neither opens while the speed-up
     * dialog is up. It is set after the speed-up dialog is created and cleared in that dialog's
     * click handler.
     */
    private boolean isSpeedupDialogShowing = false;

    /**
     * Result codes for the handler's what field. They share one number space with
     * FOR_LOGIN_ACTIVITY, RECEIVED_VPN_KEY and RECEIVED_ANNOUNCEMENT, so any new code must avoid
     * these values.
     */
    public static final int SERVER_OVERLOAD   = 10003;
    public static final int REQUEST_KEY_ERROR = 10004;
    public static final int NO_ANNOUNCEMENT   = 10006;

    /**
     * Dialog created in showDownloadingDialog and handed to DownloadTask. It is kept in a field
     * rather than a local variable.
     */
    private CommonDialogFragment downloadDialog;

    public static final int FOR_LOGIN_ACTIVITY  = 10001;
    public static final int RECEIVED_VPN_KEY    = 10002;

    public static final int RECEIVED_ANNOUNCEMENT = 10005;

    /**
     * Main-thread handler shared by the worker threads in requestOVPN and requestAnnouncement,
     * which post result codes here so that toasts and fragment calls happen on the UI thread.
     * Every delayed runnable in the class also runs through it. The no-argument constructor binds
     * it to the looper of the thread that builds the activity.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message with what equal to 2 is passed on as a LoginSuccessEvent on the default
            // EventBus, so any subscriber there can react.
            if (msg.what == 2) {
                EventBus.getDefault().post(new LoginSuccessEvent());
            } else if (msg.what == RECEIVED_VPN_KEY) {
                // The request thread stores the decrypted config in ServerManager before it sends
                // this code, so the config is already in place when prepareVpn runs.
                getMainFragment().prepareVpn();
            } else if (msg.what == SERVER_OVERLOAD) {
                Toast.makeText(MainActivity.this, "当前服务器人数已满，请尝试连接其他服务器！", Toast.LENGTH_SHORT).show();
                // Both failure codes end the same way: a short toast, then MainFragment returns to
                // its idle UI so the connect screen does not stay waiting.
                getMainFragment().setIdleUI();
            } else if (msg.what == REQUEST_KEY_ERROR) {
                Toast.makeText(MainActivity.this, "获取资源失败", Toast.LENGTH_SHORT).show();
                getMainFragment().setIdleUI();
            } else if (msg.what == RECEIVED_ANNOUNCEMENT) {
                // msg.obj carries the raw response text from requestAnnouncement. Only
                // RECEIVED_ANNOUNCEMENT messages set it.
                String announcement = (String) msg.obj;
                showAnnouncementDialog(announcement);
            } else if (msg.what == NO_ANNOUNCEMENT) {
                Toast.makeText(MainActivity.this, "暂无公告", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Holds the interstitial between a successful load and the moment it is shown or fails. While
     * it is null, showInsertAd does nothing.
     */
    private InterstitialAd mInterstitialAd;

    public void loadInsertAd() {
        // Returns while an ad is already held, so repeated calls do not replace a loaded ad.
        if (mInterstitialAd != null) return;

        InterstitialAd.load(
                this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "InsertAd onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // On failure the field is cleared and no retry is scheduled, unlike the
                        // rewarded loads below. A later loadInsertAd call is the only way to try
                        // again.
                        Log.d(TAG, loadAdError.toString());
                        mInterstitialAd = null;
                    }
                });
    }

    public void showInsertAd() {
        // With no ad loaded this returns quietly. The decline path of the speed-up dialog still
        // goes on to schedule the VPN stop.
        if (mInterstitialAd == null) {
            return;
        }
        // The callback is attached before show so that dismissal and failure can clear the field
        // and start the next load.
        mInterstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        Log.d(TAG, "Ad was clicked.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        Log.d(TAG, "Ad dismissed fullscreen content.");
                        // The field is cleared before loadInsertAd is called because that method
                        // returns early while an ad is held. In the other order, the next
                        // interstitial would never be fetched.
                        mInterstitialAd = null;

                        loadInsertAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        Log.e(TAG, "Ad failed to show fullscreen content.");
                        mInterstitialAd = null;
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
                        // Sets the app-wide flag that showAdDialog checks. Once an interstitial
                        // has been shown, the speed-up offer stops appearing.
                        App.getInstance().setHasShowInsertAd(true);
                    }
                });
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    private RewardedAd mRewardedAd2;


    /**
     * Loads the second rewarded ad. Users with no login or an expired login get ads; a logged-in
     * user who has not expired returns at once. A failed load is not retried here.
     */
    public void initRewardedAd2() {
        if (LoginStatus.getInstance().getUser() != null) {
            if (!LoginStatus.getInstance().isExpired()) return;
        }

        Log.d(TAG, "init rewarded ads2...");
        RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID_2",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d(TAG, "Ad2 load error.");
                        Log.d(TAG, loadAdError.toString());
                        mRewardedAd2 = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd2 = rewardedAd;
                        Log.d(TAG, "RewardedAd2 was loaded.");
                        // A loaded ad closes the network-testing dialog, if one was created,
                        // because the speed-up offer can now follow.
                        hideAdWindowDialog();

                        // This branch appears in all three load callbacks. With status 1 and no
                        // speed-up yet: if the app is in the background and no notification has
                        // been sent, sendNotification runs; if it is in the foreground, the
                        // speed-up dialog is offered. Otherwise the ad waits in its field.
                        if(ConnectionStatus.status == 1 && App.getInstance().isBackground()
                                && !App.getInstance().isHasNetworkSpeedup() && !App.getInstance().isAlreadyNotification()) {
                            sendNotification();
                        } else if(ConnectionStatus.status == 1 && !App.getInstance().isBackground() && !App.getInstance().isHasNetworkSpeedup()){
                            showAdDialog();
                        }

                    }
                });
    }

    public void showRewardedAd2() {
        if (mRewardedAd2 != null) {
            // The callback only clears the field. Unlike the first rewarded ad, dismissal does not
            // schedule a reload of this one.
            mRewardedAd2.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d(TAG, "mRewardedAd2 was clicked.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Set the ad reference to null so you don't show the ad a second time.
                    Log.d(TAG, "Ad2 dismissed fullscreen content.");
                    mRewardedAd2 = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.e(TAG, "Ad2 failed to show fullscreen content.");
                    mRewardedAd2 = null;
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d(TAG, "Ad2 recorded an impression.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d(TAG, "Ad2 showed fullscreen content.");
                }
            });
            // On reward, the success toast appears once if the user came from the speed-up dialog,
            // and the reward score is reported for the device's unique id.
            mRewardedAd2.show(MainActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    Log.d(TAG, "The user earned the reward2.");
                    int rewardAmount = rewardItem.getAmount();
                    String rewardType = rewardItem.getType();
                    if(needToastSpeedup) {
                        needToastSpeedup = false;
                        Toast.makeText(MainActivity.this, getString(R.string.accelerate_success), Toast.LENGTH_LONG).show();
                    }
                    // The score request uses DeviceManager's unique id, whichever login state the
                    // user is in.
                    HttpRequestManager.getInstance().requestAddRewardScore(DeviceManager.getInstance().getUniqueId());
                }
            });
        } else {
            Log.d(TAG, "The rewarded ad2 wasn't ready yet.");
        }
    }

    private RewardedAd mRewardedAd;

    /**
     * Loads the first rewarded ad under the same login gate as initRewardedAd2. A failed load
     * retries itself every 5 s.
     */
    public void initRewardedAd() {
        if (LoginStatus.getInstance().getUser() != null) {
            if (!LoginStatus.getInstance().isExpired()) return;
        }

        Log.d(TAG, "init rewarded ads...");
        RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d(TAG, "Ad load error.");
                        Log.d(TAG, loadAdError.toString());
                        mRewardedAd = null;
                        // Each failure schedules another attempt 5000 ms later. The loop lasts
                        // while loads keep failing; onDestroy removes all handler callbacks, which
                        // ends it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initRewardedAd();
                            }
                        }, 5000);
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        // The ad is stored before the status checks below, so showAdDialog,
                        // reached from the foreground branch, sees it as available.
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "RewardedAd was loaded.");

                        if(ConnectionStatus.status == 1 && App.getInstance().isBackground()
                                && !App.getInstance().isHasNetworkSpeedup() && !App.getInstance().isAlreadyNotification()) {
                            sendNotification();
                        } else if(ConnectionStatus.status == 1 && !App.getInstance().isBackground() && !App.getInstance().isHasNetworkSpeedup()){
                            showAdDialog();
                        }
                    }
                });
    }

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
                    // Set the ad reference to null so you don't show the ad a second time.
                    Log.d(TAG, "Ad dismissed fullscreen content.");
                    mRewardedAd = null;
                    // After the ad is closed, the next one is fetched 5 s later, so the speed-up
                    // offer can return on a later connection.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initRewardedAd();
                        }
                    }, 5000);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.e(TAG, "Ad failed to show fullscreen content.");
                    mRewardedAd = null;
                    // A failed show is handled like a dismissal: the field is cleared and a reload
                    // is scheduled.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initRewardedAd();
                        }
                    }, 5000);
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
            mRewardedAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    Log.d(TAG, "The user earned the reward.");
                    int rewardAmount = rewardItem.getAmount();
                    String rewardType = rewardItem.getType();
                    if(needToastSpeedup) {
                        needToastSpeedup = false;
                        Toast.makeText(MainActivity.this, getString(R.string.accelerate_success), Toast.LENGTH_LONG).show();
                    }
                    HttpRequestManager.getInstance().requestAddRewardScore(DeviceManager.getInstance().getUniqueId());
                }
            });
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }

    private RewardedInterstitialAd rewardedInterstitialAd;

    /**
     * Loads the rewarded interstitial under the same login gate. onCreate calls it only after
     * MobileAds.initialize completes, and it retries every 5 s on failure or after each show.
     */
    public void loadRewardedInterstitialAd() {
        if (LoginStatus.getInstance().getUser() != null) {
            if (!LoginStatus.getInstance().isExpired()) return;
        }

        Log.d(TAG, "load RewardedInterstitialAd =====================>>>>>>>>>>>>>>>>>>>>>");
        RewardedInterstitialAd.load(this, "YOUR_REWARDED_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                        Log.d(TAG, "RewardedInterstitialAd was loaded.");
                        rewardedInterstitialAd = ad; // set first: showAdDialog needs a loaded ad

                        if(ConnectionStatus.status == 1 && App.getInstance().isBackground()
                                && !App.getInstance().isHasNetworkSpeedup() && !App.getInstance().isAlreadyNotification()) {
                            sendNotification();
                        } else if(ConnectionStatus.status == 1 && !App.getInstance().isBackground() && !App.getInstance().isHasNetworkSpeedup()){
                            showAdDialog();
                        }

                        // The full-screen callback is attached at load time rather than show time,
                        // because showRewardVideoAd calls show directly without setting one.
                        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                Log.d(TAG, "rewardedInterstitialAd was clicked.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                rewardedInterstitialAd = null;
                                // Dismissal clears the field and reloads after 5 s, the same cycle
                                // as the first rewarded ad.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadRewardedInterstitialAd();
                                    }
                                }, 5000);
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
                                }, 5000);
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
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, "RewardedInterstitialAd load error!");
                        Log.d(TAG, loadAdError.toString());
                        // A failed load clears any stale reference, so showAdDialog's availability
                        // check does not count it.
                        rewardedInterstitialAd = null;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadRewardedInterstitialAd();
                            }
                        }, 5000);
                    }
                });

    }

    /**
     * Shows the first ad available, in this order: the second rewarded ad, then the first rewarded
     * ad, then the rewarded interstitial. If none is loaded, a toast reports that no ads are
     * available; the caller's flags are already set by then.
     */
    public void showRewardVideoAd() {
        if (mRewardedAd2 != null) {
            showRewardedAd2();
            return;
        }
        if (mRewardedAd != null) {
            showRewardedAd();
            return;
        }

        if (rewardedInterstitialAd != null) {
            // Passing this sends the interstitial's reward to the activity's own
            // onUserEarnedReward below rather than to an inline listener.
            rewardedInterstitialAd.show(MainActivity.this, this);
        } else {
            Toast.makeText(this, getString(R.string.no_ad_resources), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reward path for the rewarded interstitial. It matches the inline listeners: a one-time
     * success toast, then the reward score request for the device's unique id.
     */
    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        Log.i(TAG, "User earned reward.");
        if(needToastSpeedup) {
            needToastSpeedup = false;
            Toast.makeText(this, getString(R.string.accelerate_success), Toast.LENGTH_LONG).show();
        }
        HttpRequestManager.getInstance().requestAddRewardScore(DeviceManager.getInstance().getUniqueId());
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The first rewarded ad starts loading before MobileAds.initialize is called. The rewarded
        // interstitial waits for the initialization callback.
        initRewardedAd();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                loadRewardedInterstitialAd();
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sharedPreference = new SharedPreference(getApplicationContext());



        // Registered early so that replies to the requests below can reach the onEventMainThread
        // methods. onDestroy unregisters.
        EventBus.getDefault().register(this);

        // isRebuild is true only when a saved bundle exists, that is, after onSaveInstanceState
        // ran on an earlier instance.
        if (savedInstanceState != null)
            isRebuild = savedInstanceState.getBoolean(IS_REBUILD);

        // Asks ServerManager for the line list. onEventMainThread(ReceiveServersInfoEvent) later
        // reads ServerManager.getServers() to fill the panel.
        ServerManager.getInstance().requestServerList();

        // Posted with no delay, so getOutNetIP runs on a later pass of the main loop, after
        // onCreate returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.getOutNetIP(MainActivity.this, 0);
            }
        }, 0);

        // The adapter must exist before bindViews sets it on the pager and before initializeAll
        // asks it for fragments.
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

        bindViews();
        initializeAll();
        // Committed after initializeAll has pulled the three fragments through the adapter.
        transaction.commit();

        // From KitKat on, the translucent status bar is turned off and the bars are coloured, with
        // dark status-bar icons on the white background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(getResources().getColor(R.color.white_1));
            window.setNavigationBarColor(getResources().getColor(R.color.white));
        }

        // Find tab layout.
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The indicator is hidden. Selection is shown instead by swapping tab icons and toggling
        // each tab's point view in onPageSelected.
        tabLayout.setSelectedTabIndicatorHeight(0);

        // Prepare icons for tabs.
        final View tab0 = tab_icon(R.drawable.ic_rocket_black);
        final View tab1 = tab_icon(R.drawable.ic_shoppingcart);
        final View tab2 = tab_icon(R.drawable.ic_user_menu);

        // Page 0 is current at start and onPageSelected has not fired yet, so its point is made
        // visible here.
        ImageView point0 = (ImageView) tab0.findViewById(R.id.point);
        point0.setVisibility(View.VISIBLE);

        // Add tabs.
        tabLayout.addTab(tabLayout.newTab().setCustomView(tab0));
        tabLayout.addTab(tabLayout.newTab().setCustomView(tab1));
        tabLayout.addTab(tabLayout.newTab().setCustomView(tab2));

        // Extending TabLayoutOnPageChangeListener keeps the tab strip in step with swipes. The
        // override of onPageSelected then redraws the custom tab views by hand.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Only the main page shows the line panel, and it always returns unexpanded. The
                // other two pages hide it.
                if (position == PAGE_ONE) {
                    linePageView.show();
                    linePageView.showLinePageUnexpanded();

                    ImageView point0 = (ImageView) tab0.findViewById(R.id.point);
                    ImageView iv1 = (ImageView) tab0.findViewById(R.id.icon);
                    iv1.setImageResource(R.drawable.ic_rocket_black);
                    point0.setVisibility(View.VISIBLE);

                    ImageView point1 = (ImageView) tab1.findViewById(R.id.point);
                    ImageView point2 = (ImageView) tab2.findViewById(R.id.point);
                    point1.setVisibility(View.INVISIBLE);
                    point2.setVisibility(View.INVISIBLE);

                    ImageView iv2 = (ImageView) tab1.findViewById(R.id.icon);
                    ImageView iv3 = (ImageView) tab2.findViewById(R.id.icon);
                    iv2.setImageResource(R.drawable.ic_shoppingcart);
                    iv3.setImageResource(R.drawable.ic_user_menu);
                } else if (position == PAGE_TWO) {
                    linePageView.hide();

                    ImageView point1 = (ImageView) tab1.findViewById(R.id.point);
                    ImageView iv1 = (ImageView) tab1.findViewById(R.id.icon);
                    iv1.setImageResource(R.drawable.ic_shoppingcart_black);
                    point1.setVisibility(View.VISIBLE);

                    ImageView point0 = (ImageView) tab0.findViewById(R.id.point);
                    ImageView point2 = (ImageView) tab2.findViewById(R.id.point);
                    point0.setVisibility(View.INVISIBLE);
                    point2.setVisibility(View.INVISIBLE);

                    ImageView iv2 = (ImageView) tab0.findViewById(R.id.icon);
                    ImageView iv3 = (ImageView) tab2.findViewById(R.id.icon);
                    iv2.setImageResource(R.drawable.ic_rocket_unselected);
                    iv3.setImageResource(R.drawable.ic_user_menu);
                } else {
                    linePageView.hide();

                    ImageView point2 = (ImageView) tab2.findViewById(R.id.point);
                    ImageView iv1 = (ImageView) tab2.findViewById(R.id.icon);
                    point2.setVisibility(View.VISIBLE);
                    iv1.setImageResource(R.drawable.ic_user_menu_black);

                    ImageView point0 = (ImageView) tab0.findViewById(R.id.point);
                    ImageView point1 = (ImageView) tab1.findViewById(R.id.point);
                    point0.setVisibility(View.INVISIBLE);
                    point1.setVisibility(View.INVISIBLE);

                    ImageView iv2 = (ImageView) tab0.findViewById(R.id.icon);
                    ImageView iv3 = (ImageView) tab1.findViewById(R.id.icon);
                    iv2.setImageResource(R.drawable.ic_rocket_unselected);
                    iv3.setImageResource(R.drawable.ic_shoppingcart);
                }
            }
        });

        // Tab taps are passed to the pager, which fires onPageSelected above, so taps and swipes
        // redraw the tabs the same way.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // Until the disclaimer is accepted, the notification permission request waits for the
        // dialog's positive button. The dialog opens 600 ms after this point.
        if (!sharedPreference.isAgreeDisclaimer()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDisclaimerDialog();
                }
            }, 600);

        } else {
            PermissionUtils.requestNotificationPermission(this);
        }


        // The page listener above uses linePageView, but it only runs on later page changes, by
        // which time this assignment has happened.
        linePageView = new LineViewManager(this);
        View card_model = findViewById(R.id.card_model);
        View line_page_position = findViewById(R.id.line_page_position);
        // getLocationInWindow returns meaningful coordinates only after layout has run, so the two
        // Y positions are read 200 ms later. On a rebuild the panel keeps its state instead of
        // being forced back to unexpanded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] loc = new int[2];
                card_model.getLocationInWindow(loc);
                linePageView.setUnexpandedPositionY(loc[1]);
                loc = new int[2];
                line_page_position.getLocationInWindow(loc);
                linePageView.setExpandedPositionY(loc[1]);
                if (!isRebuild)
                    linePageView.showLinePageUnexpanded();
            }
        }, 200);

        // serverAdapter is taken from the panel after initView. The event handlers and
        // setRecommendLine use it, so they depend on this line having run.
        linePageView.initView();
        this.serverAdapter = linePageView.getServerAdapter();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Any instance re-created from this bundle sees isRebuild as true.
        outState.putBoolean(IS_REBUILD, true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Inflates a custom_tab view with no parent and sets its icon. The point view keeps the
     * visibility given in the layout until onCreate or onPageSelected changes it.
     */
    private View tab_icon(int iconRes) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ImageView iv = (ImageView) tabView.findViewById(R.id.icon);
        iv.setImageResource(iconRes);
        ImageView point = (ImageView) tabView.findViewById(R.id.point);
        return tabView;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }




    /**
     * Shown until the user accepts. Outside taps do not close it.
     */
    private void showDisclaimerDialog() {
        CommonDialogParam dialogParam = new CommonDialogParam();
        dialogParam.titleResId = R.string.disclaimer;
        dialogParam.contentResId = R.string.disclaimer_content;
        dialogParam.bt1ResId = R.string.cancel;
        dialogParam.bt2ResId = R.string.agree;
        dialogParam.canceledOnTouchOutside = false;
        dialogParam.enableCancel = true;
        CommonDialogFragment.getCommonDialog(this, dialogParam, CommonDialogFragment.DIALOG_TYPE_DOUBLE_BUTTON)
                .setOnClickListener(new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting stores the choice, so the next launch skips the dialog, and
                        // then asks for notification permission. Declining closes the activity.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            sharedPreference.setAgreeDisclaimer(true);
                            PermissionUtils.requestNotificationPermission(MainActivity.this);
                        } else {
                            finish();
                        }
                        dialog.dismiss();
                    }
                });
    }




    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(mAdapter);
        // Starts on the main page, which matches the visible point set in onCreate.
        viewPager.setCurrentItem(MAIN_FRAGMENT_POSITION);
    }

    /**
     * Each getter pulls its fragment from the adapter. The main fragment also serves as the
     * ChangeServer target, so it must implement that interface or the cast throws
     * ClassCastException.
     */
    private void initializeAll() {
        fragment = getMainFragment();
        purchaseFragment = getPurchaseFragment();
        userInfoFragment = getUserInfoFragment();
        //inflate server list
        serverLists = getServerList();
        changeServer = (ChangeServer) fragment;
    }

    private ArrayList getServerList() {
        return new ArrayList<Server>();
    }



    /**
     * Forwards serverLists[index] to the main fragment as the new server. The index must lie
     * within serverLists.
     */
    @Override
    public void clickedItem(int index) {
        Log.d(TAG, "clickedItem() called with: index = [" + index + "]");
        closeDrawer();
        changeServer.newServer(serverLists.get(index));
    }

    /**
     * instantiateItem returns the fragment already attached for the slot, or creates one, so
     * repeated calls give the same instance while it lives. The cast relies on MainFragment being
     * at slot 0.
     */
    public MainFragment getMainFragment() {
        return (MainFragment) mAdapter.instantiateItem(viewPager, MAIN_FRAGMENT_POSITION);
    }

    public PurchaseFragment getPurchaseFragment() {
        return (PurchaseFragment) mAdapter.instantiateItem(viewPager, PURCHASE_FRAGMENT_POSITION);
    }

    public UserInfoFragment getUserInfoFragment() {
        return (UserInfoFragment) mAdapter.instantiateItem(viewPager, USER_INFO_FRAGMENT_POSITION);
    }

    public ChangeServer getChangeServer() {return changeServer;}

    public ArrayList<Server> getServerLists() {return serverLists;}

    public MyFragmentPagerAdapter getAdapter() {return mAdapter;}



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public User getSavedUser() {return savedUser;}
    public void setSavedUser(User savedUser) {this.savedUser = savedUser;}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // EventBus no longer delivers to this activity once it is destroyed, and ServerManager's
        // server data is cleared.
        EventBus.getDefault().unregister(this);
        ServerManager.getInstance().clearServers();
        handler.removeCallbacksAndMessages(null); // ad reloads and the delayed stop end with the screen
    }

    /**
     * Each return to the foreground with status 1 offers the speed-up dialog again. showAdDialog's
     * own checks decide whether it actually appears.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(ConnectionStatus.status == 1) {
            showAdDialog();
        }
    }

    public void closeDrawer() {

    }


    public void onEventMainThread(WebSocketConnectEvent webSocketConnectEvent) {
        Log.d(TAG, "onEventMainThread: WebSocketConnectEvent" + " ---> " + webSocketConnectEvent.toString());
    }

    public void onEventMainThread(WebSocketDisconnectEvent webSocketDisconnectEvent) {
        Log.d(TAG, "onEventMainThread: WebSocketDisconnectEvent");
    }

    /**
     * Upgrade events that come from the about screen are ignored here. Only events that report a
     * needed upgrade open the dialog, using the event's content and size.
     */
    public void onEventMainThread(UpgradeEvent upgradeEvent) {
        Log.d(TAG, "onEventMainThread: UpgradeEvent ");
        if (upgradeEvent.isFromAboutUs()) return;
        if (upgradeEvent.isNeedUpgrade()) {
            showUpgradeDialog(upgradeEvent.getContent(), upgradeEvent.getSize());
        }
    }

    public void onEventMainThread(TokenInvalidationEvent tokenInvalidationEvent) {
    }


    /**
     * Asks the service for the VPN config of the current line on a worker thread and reports the
     * outcome to the handler. A second thread reports the local IP at the same time. The user id
     * is the email for type 1 users and the device unique id otherwise.
     */
    public void requestOVPN(final String id) {
        Log.d(TAG, "requestOVPN() called with: id = [" + id + "], serverNumber = ["
                + ServerManager.getInstance().getCurrentSelectPos() + "]");

        final String keyForAES = AESUtils.initAESKey(); // this request's own key: a later request makes its own
        // The key is RSA-encrypted and sent in the query. The reply is decrypted with the plain
        // key captured by this closure.
        String encryptKey = RSAUtils.encrypt(keyForAES);
        // The query carries the URI-encoded user id, ServerManager's current position as
        // serverNumber, the encrypted key and the app version name.
        final String url = "http://service-host.example/app/ovpn"
                +"?userId=" + Uri.encode(id) + "&serverNumber=" + ServerManager.getInstance().getCurrentSelectPos()+ "&key=" + encryptKey
                + "&version=" + Utils.getVersionName(App.getInstance());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    // getHeaderField sends the request implicitly. Its aesIV value is the IV that
                    // decodeAES uses below.
                    String iv = connection.getHeaderField("aesIV");

                    InputStream in = connection.getInputStream();
                    byte[] data = MainFragment.readInputStream(in);
                    String response = new String(data, StandardCharsets.UTF_8);
                    Message message = Message.obtain();
                    // The plain replies "overload" and "error" map to their codes. Any other body
                    // is treated as Base64 ciphertext.
                    if (response.equals("overload")) {
                        message.what = SERVER_OVERLOAD;
                        handler.sendMessage(message);
                    } else if (response.equals("error") ){
                        message.what = REQUEST_KEY_ERROR;
                        handler.sendMessage(message);
                    } else {
                        message.what = RECEIVED_VPN_KEY;
                        message.obj = response;
                        // Decrypted with the raw key bytes, the Base64-decoded body and the header
                        // IV. The result is stored in ServerManager before the message is sent, so
                        // the handler's prepareVpn call finds it. If decryption throws, the catch
                        // sends REQUEST_KEY_ERROR instead.
                        String config = AESUtils.decodeAES(keyForAES.getBytes(), AESUtils.base64String2ByteFun(response), iv);
                        ServerManager.getInstance().setOVPNConfig(config);
                        handler.sendMessage(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(REQUEST_KEY_ERROR); // no profile: the screen is reset
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }).start();

        // Runs alongside the config request and reports the user id with Utils.local_ip. The reply
        // is read and discarded, and failures only print a stack trace, so this never affects the
        // connection flow.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String showIPUrl = "http://service-host.example/app/showIP?"+"userId=" + Uri.encode(id) + "&localIP=" + Utils.local_ip;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(showIPUrl).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);

                    InputStream in = connection.getInputStream();
                    byte[] data = MainFragment.readInputStream(in);
                    String response = new String(data, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }).start();


    }

    /**
     * Writes the config to the private app file 123.ovpn on a background thread. MODE_PRIVATE
     * without append replaces any earlier contents, and the stream is closed in finally even when
     * the write fails.
     */
    private void save(final String config) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    out = openFileOutput("123.ovpn", Context.MODE_PRIVATE);
                    out.write(config.getBytes());
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    public void goToPurchaseFragment() {
        viewPager.setCurrentItem(PURCHASE_FRAGMENT_POSITION);
    }

    public void goToMainFragment() {
        viewPager.setCurrentItem(MAIN_FRAGMENT_POSITION);
    }

    /**
     * The positive button starts an in-app download, passing the size from the UpgradeEvent. Any
     * other button opens a download page in the browser. Either way the dialog is then dismissed.
     */
    private void showUpgradeDialog(final String content, final long size) {
        CommonDialogParam dialogParam = new CommonDialogParam();
        dialogParam.titleResId = R.string.version_upgrade;
        dialogParam.contentText = content;
        dialogParam.bt2ResId = R.string.upgrade;
        dialogParam.canceledOnTouchOutside = false;
        dialogParam.enableCancel = true;
        CommonDialogFragment.getCommonDialog(this, dialogParam, CommonDialogFragment.DIALOG_TYPE_UPGRADE)
                .setOnClickListener(new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            showDownloadingDialog("https://service-host.example/app/download", size);
                        } else {
                            Uri uri = Uri.parse("https://service-host.example/downloadPage");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                });
    }

    private void showDownloadingDialog(String url, long size) {
        CommonDialogParam dialogParam = new CommonDialogParam();
        dialogParam.titleResId = R.string.remind;
        dialogParam.contentResId = R.string.share;
        dialogParam.bt1ResId = R.string.cancel;
        dialogParam.bt2ResId = R.string.sure;
        dialogParam.canceledOnTouchOutside = false;
        dialogParam.enableCancel = true;
        // The dialog is kept in downloadDialog and handed to DownloadTask together with the
        // expected size. The task is started with the download URL.
        downloadDialog = CommonDialogFragment.getCommonDialog(this, dialogParam, CommonDialogFragment.DIALOG_TYPE_DOWNLOAD);
        new DownloadTask(this, downloadDialog, this, size).execute(url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for PermissionUtils.REQUEST_CODE are checked. Each denied permission gets
        // its own toast naming it, so two denials give two toasts.
        if(requestCode == PermissionUtils.REQUEST_CODE){
            if(grantResults.length > 0){
                for(int i = 0; i < grantResults.length; i++){
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                        Toast.makeText(this,permissions[i] + "权限被拒绝了",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Fetches the announcement for the language stored in preferences, on a worker thread. The
     * reply "failed" becomes NO_ANNOUNCEMENT; any other body, even an empty one, is sent as
     * RECEIVED_ANNOUNCEMENT. Network errors only print a stack trace, so nothing is shown.
     */
    private void requestAnnouncement() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://service-host.example/announcement/get?language=" + SharePreferenceUtils.getString(App.getInstance().getApplicationContext(), "language");
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    InputStream in = connection.getInputStream();
                    byte[] data = MainFragment.readInputStream(in);
                    String response = new String(data, StandardCharsets.UTF_8);
                    Log.d(TAG, "run: " + response);
                    Message message = Message.obtain();
                    if (!response.equals("failed")) {
                        message.what = RECEIVED_ANNOUNCEMENT;
                        message.obj = response;
                    } else {
                        message.what = NO_ANNOUNCEMENT;
                    }

                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Single-button dialog that shows the fetched text as is. Its only action is to dismiss.
     */
    private void showAnnouncementDialog(String content) {
        CommonDialogParam dialogParam = new CommonDialogParam();
        dialogParam.titleResId = R.string.announcement;
        dialogParam.contentText = content;
        dialogParam.bt2ResId = R.string.ok;
        dialogParam.canceledOnTouchOutside = false;
        dialogParam.enableCancel = true;
        CommonDialogFragment.getCommonDialog(this, dialogParam, CommonDialogFragment.DIALOG_TYPE_SINGLE_BUTTON)
                .setOnClickListener(new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Offers the speed-up in exchange for a rewarded ad. It returns early when the dialog is
     * already up, when the user is logged in and not expired, when a speed-up already happened, or
     * when an interstitial was already shown.
     */
    public void showAdDialog() {
        if(isSpeedupDialogShowing) return;

        if (LoginStatus.getInstance().getUser() != null) {
            if (!LoginStatus.getInstance().isExpired()) return;
        }

        //已经加速过
        if(App.getInstance().isHasNetworkSpeedup()) return;

        //已经显示广告插屏
        if(App.getInstance().isHasShowInsertAd()) return;

        // The offer needs at least one of the three rewarded ads loaded; otherwise accepting would
        // only lead to the no-ad toast.
        if(mRewardedAd == null && rewardedInterstitialAd == null && mRewardedAd2 == null) return;

        // MainFragment switches to its connected UI before the dialog appears.
        getMainFragment().setConnectedUI();

        CommonDialogParam dialogParam = new CommonDialogParam();
        dialogParam.titleResId = R.string.network_accelerate;
        dialogParam.contentResId = R.string.network_accelerate_remind;
        dialogParam.bt2ResId = R.string.accelerate;
        dialogParam.bt1ResId = R.string.cancel;
        dialogParam.canceledOnTouchOutside = false;
        // With enableCancel false, the dialog is meant to close through its buttons, which is
        // where isSpeedupDialogShowing is reset.
        dialogParam.enableCancel = false;
        CommonDialogFragment.getCommonDialog(this, dialogParam, CommonDialogFragment.DIALOG_TYPE_NETWORK_SPEED_UP)
                .setOnClickListener(new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Both flags are set before the ad shows. The reward callback then
                            // toasts once, and later load callbacks and showAdDialog see the
                            // speed-up as done.
                            needToastSpeedup = true;
                            App.getInstance().setHasNetworkSpeedup(true);
                            showRewardVideoAd();
                        } else {
                            // Declining shows the interstitial if one is loaded, then stops the
                            // VPN and toasts 15 s later. The runnable sits on the handler, so
                            // onDestroy cancels it if the screen closes first.
                            showInsertAd();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 关闭vpn
                                    getMainFragment().stopVpn();
                                    Toast.makeText(MainActivity.this, getString(R.string.speed_up_toast), Toast.LENGTH_LONG).show();
                                }
                            }, 15000);
                        }
                        dialog.dismiss();

                        isSpeedupDialogShowing = false;
                    }
                });

        // Set after the dialog is built. Button clicks are handled on a later main-thread pass, so
        // the click handler always finds the flag already true and resets it.
        isSpeedupDialogShowing = true;

    }


    public void setRecommendLine() {
        linePageView.setTitleInfoUI(R.drawable.ic_star, getString(R.string.recommendation_line));
        ServerManager.getInstance().setCurrentSelectPos(0);
        serverAdapter.setCurrentSelectedServer(ServerManager.getInstance().getLocation(0));
        serverAdapter.updateData();
    }

    /**
     * Each log method returns quietly while mFirebaseAnalytics is still null, which is the case
     * before onCreate assigns it. The selected line's location goes in as the item name.
     */
    public void logEventConnecting() {
        if (mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Connecting");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, ServerManager.getInstance().getLocation(ServerManager.getInstance().getCurrentSelectPos()));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void logEventConnectSuccess() {
        if (mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Connection success");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, ServerManager.getInstance().getLocation(ServerManager.getInstance().getCurrentSelectPos()));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void logEventScreen(String screenName, String screenClass) {
        if (mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public void logEventUserId(String id) {
        if (mFirebaseAnalytics == null) return;
        mFirebaseAnalytics.setUserId(id);
    }

    public void logEventUserProperty(String ip2region, String deviceType) {
        if (mFirebaseAnalytics == null) return;
        mFirebaseAnalytics.setUserProperty("ip_region", ip2region);
        mFirebaseAnalytics.setUserProperty("device_brand_model", deviceType);
    }

    /**
     * The analytics user id is the saved user's email, or the device unique id when the email is
     * "". The region and "BRAND | PRODUCT" are set as user properties.
     */
    public void onEventMainThread(Ip2RegionEvent event) {
        String ip2Region = event.getRegion();
        String deviceType = Build.BRAND + " | " + Build.PRODUCT;
        Log.i(TAG, "onEventMainThread: ip2region= " + ip2Region + " device= " + deviceType);
        SharedPreference sp = new SharedPreference(this);
        User user = sp.getUser();
        if ("".equals(user.getEmail())) {
            logEventUserId(UniqueIDUtils.getUniqueID(this));
        } else {
            logEventUserId(user.getEmail());
        }
        logEventUserProperty(ip2Region, deviceType);
    }

    /**
     * Appends each server's location to the adapter's own list, reading keys 0 to size-1, so the
     * map must hold every key in that range. A null map returns after hiding the loading view but
     * before the click listener is set. The adapter's list is added to, not replaced.
     */
    public void onEventMainThread(ReceiveServersInfoEvent event) {
        Log.d(TAG, "ReceiveServersInfoEvent");
        linePageView.hideLoadingBase();

        List<String> datas = serverAdapter.getData();
        Map<Integer, Map<String, String>> servers = ServerManager.getInstance().getServers();
        if (servers == null) return;
        for (int i = 0; i < servers.size(); i++) {
            datas.add(servers.get(i).get("location"));
        }


        serverAdapter.updateData();

        serverAdapter.setOnItemClickListener(new ServerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type) {
                // Line access by user type. Type 1 and expired: any line opens the purchase
                // prompt. Type 2 with an expired device: every line except 0 opens the purchase
                // prompt. Any other type: every line except 0 opens the sign-in prompt. Every
                // other case goes on to select the line.
                if(LoginStatus.getInstance().getUserType() == 1) {//正式用户
                    if(LoginStatus.getInstance().isExpired()) {//正式用户过期了
                        CommonDialogParam dialogParam = new CommonDialogParam();
                        dialogParam.titleResId = R.string.remind;
                        dialogParam.contentResId = R.string.vip_server_remind;
                        dialogParam.bt2ResId = R.string.upgrade_vip;
                        dialogParam.bt1ResId = R.string.cancel;
                        dialogParam.canceledOnTouchOutside = false;
                        dialogParam.enableCancel = true;
                        CommonDialogFragment.getCommonDialog(MainActivity.this, dialogParam, CommonDialogFragment.DIALOG_TYPE_DOUBLE_BUTTON)
                                .setOnClickListener(new CommonDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            goToPurchaseFragment();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        return;
                    }
                } else if(LoginStatus.getInstance().getUserType() == 2) {//试用用户
                    if(DeviceManager.getInstance().isExpired() && position != 0) {//过期了并且点击的不是推荐线路
                        CommonDialogParam dialogParam = new CommonDialogParam();
                        dialogParam.titleResId = R.string.remind;
                        dialogParam.contentResId = R.string.vip_server_remind;
                        dialogParam.bt2ResId = R.string.upgrade_vip;
                        dialogParam.bt1ResId = R.string.cancel;
                        dialogParam.canceledOnTouchOutside = false;
                        dialogParam.enableCancel = true;
                        CommonDialogFragment.getCommonDialog(MainActivity.this, dialogParam, CommonDialogFragment.DIALOG_TYPE_DOUBLE_BUTTON)
                                .setOnClickListener(new CommonDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            goToPurchaseFragment();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        return;
                    }

                } else {//游客
                    if(position != 0) {
                        CommonDialogParam dialogParam = new CommonDialogParam();
                        dialogParam.titleResId = R.string.remind;
                        dialogParam.contentResId = R.string.vip_server_remind_for_login;
                        dialogParam.bt2ResId = R.string.go_to_sign_in;
                        dialogParam.bt1ResId = R.string.cancel;
                        dialogParam.canceledOnTouchOutside = false;
                        dialogParam.enableCancel = true;
                        CommonDialogFragment.getCommonDialog(MainActivity.this, dialogParam, CommonDialogFragment.DIALOG_TYPE_DOUBLE_BUTTON)
                                .setOnClickListener(new CommonDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            Intent intent = new Intent();
                                            intent.setClass(MainActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        return;
                    }

                }

                // Flag, country and location are looked up before any dialog, so the confirm path
                // and the direct path write the same header.
                String country = ServerManager.getInstance().getCountry(position);
                int imageId = serverAdapter.getCountryFlagId(country);
                String location = ServerManager.getInstance().getLocation(position);
                // With status 1 or 2 and a different line, the user must confirm, because the
                // running VPN is stopped first. Tapping the current line, or any line with another
                // status, switches at once.
                if ((ConnectionStatus.status == 1 || ConnectionStatus.status == 2)
                        && ServerManager.getInstance().getCurrentSelectPos() != position) {  //VPN在加速中
                    CommonDialogParam dialogParam = new CommonDialogParam();
                    dialogParam.contentResId = R.string.switch_server_remind;
                    dialogParam.bt1ResId = R.string.cancel;
                    dialogParam.bt2ResId = R.string.sure;
                    dialogParam.canceledOnTouchOutside = false;
                    dialogParam.enableCancel = true;

                    CommonDialogFragment.getCommonDialog(MainActivity.this, dialogParam, CommonDialogFragment.DIALOG_TYPE_DOUBLE_BUTTON)
                            .setOnClickListener(new CommonDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        //需要切换线路
                                        getMainFragment().stopVpn();
                                        view.findViewById(R.id.selected_bg).setVisibility(View.VISIBLE);
                                        selectItemPos = position;
                                        ServerManager.getInstance().setCurrentSelectPos(position);
                                        serverAdapter.setCurrentSelectedServer(ServerManager.getInstance().getLocation(position));
                                        serverAdapter.updateData();
                                        linePageView.setTitleInfoUI(imageId, location);
                                        // After 300 ms the panel folds and hides its shadow, then
                                        // requestOVPN runs for the new ServerManager position.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                linePageView.foldWithAnim();
                                                linePageView.hideShadowBg();

                                                // Type 1 sends the logged-in email and every other
                                                // type sends the device unique id, which requestOVPN
                                                // encodes as userId.
                                                String userId = LoginStatus.getInstance().getUserType() == 1 ?
                                                        LoginStatus.getInstance().getUser().getEmail() :
                                                        DeviceManager.getInstance().getUniqueId();
                                                requestOVPN(userId);
                                            }
                                        }, 300);
                                    }
                                    dialog.dismiss();
                                }
                            });
                } else {
                    view.findViewById(R.id.selected_bg).setVisibility(View.VISIBLE);
                    selectItemPos = position;
                    ServerManager.getInstance().setCurrentSelectPos(position);
                    serverAdapter.setCurrentSelectedServer(ServerManager.getInstance().getLocation(position));
                    serverAdapter.updateData();
                    linePageView.setTitleInfoUI(imageId, location);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            linePageView.foldWithAnim();
                            linePageView.hideShadowBg();

                            String userId = LoginStatus.getInstance().getUserType() == 1 ?
                                    LoginStatus.getInstance().getUser().getEmail() :
                                    DeviceManager.getInstance().getUniqueId();
                            requestOVPN(userId);
                        }
                    }, 300);
                }



            }
        });

        serverAdapter.setCurrentSelectedServer(ServerManager.getInstance().getLocation(0));
    }

    /**
     * Set only by showNetworkTestingDialog. hideAdWindowDialog and the 15 s timer both dismiss
     * through it.
     */
    private CommonDialogFragment adWindowDialog;

    public void hideAdWindowDialog() {
        if (adWindowDialog != null) {
            adWindowDialog.dismiss();
        }
    }

    /**
     * Sets the app-wide flag first, so the three ad load callbacks send at most one notification,
     * then toasts and stops the VPN on every API level. The notification itself is posted only on
     * API 26 and later, where channels exist.
     */
    public void sendNotification() {

        App.getInstance().setAlreadyNotification(true);//已经发过通知了，后续就不再发送了

        Toast.makeText(this, getString(R.string.speed_up_toast), Toast.LENGTH_LONG).show();
        // 关闭vpn
        getMainFragment().stopVpn();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            // Tapping the notification brings MainActivity back with SINGLE_TOP.
            // FLAG_UPDATE_CURRENT updates any earlier PendingIntent with request code 0 to this
            // intent.
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(App.getInstance(), "network")
                    .setContentTitle(this.getString(R.string.network_accelerate))
                    .setContentText(this.getString(R.string.accelerate_notification))
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_rocket)
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_logo));
            Notification notification = builder.build();
            NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(NOTIFICATION_SERVICE);

            // createNotificationChannel leaves an existing channel with the same id in place, so
            // calling it on each send is harmless. Its id must match the "network" passed to the
            // builder.
            manager.createNotificationChannel(new NotificationChannel("network", "channel_network", NotificationManager.IMPORTANCE_HIGH));
            // A fixed id means a later notify replaces the earlier notification instead of adding
            // another.
            manager.notify(1123, notification);
        }
    }

    /**
     * Shows at most once, since App's flag is set before the dialog is built. Type 1 and type 2
     * users see it only once expired; other types always do. It closes itself after 15 s and
     * restores the connected UI, or earlier through hideAdWindowDialog when the second rewarded ad
     * loads.
     */
    public void showNetworkTestingDialog() {
        if(isSpeedupDialogShowing) return;
        if(App.getInstance().isHasShowNetworkTesting()) return;

        if(LoginStatus.getInstance().getUserType() == 1 && !LoginStatus.getInstance().isExpired()) return;
        if(LoginStatus.getInstance().getUserType() == 2 && !DeviceManager.getInstance().isExpired()) return;

        App.getInstance().setHasShowNetworkTesting(true);

        CommonDialogParam dialogParam = new CommonDialogParam();
        dialogParam.titleResId = R.string.network_optimize;
        dialogParam.contentResId = R.string.network_test_hint;
        dialogParam.bt2ResId = R.string.accelerate;
        dialogParam.bt1ResId = R.string.cancel;
        dialogParam.canceledOnTouchOutside = false;
        dialogParam.enableCancel = false;

        // Kept in a field so that hideAdWindowDialog, called from the second rewarded ad's load
        // callback, can close it.
        adWindowDialog = CommonDialogFragment.getCommonDialog(this, dialogParam, CommonDialogFragment.DIALOG_TYPE_AD_WINDOW);

        adWindowDialog.setOnClickListener(new CommonDialogFragment.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

        // The field is not cleared when the dialog closes, so once it has been created this
        // runnable always dismisses it and restores the connected UI.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(adWindowDialog != null) {
                    adWindowDialog.dismiss();
                    getMainFragment().setConnectedUI();
                }
            }
        }, 15000);
    }


}
