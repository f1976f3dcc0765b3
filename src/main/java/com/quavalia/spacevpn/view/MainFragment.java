/*
 * The main VPN screen: it shows the connect button, the connection status and its animations, the
 * reward points, an announcement line and, for users with no account or an expired one, a banner
 * ad. Connecting starts in onClick, which checks the app version and the user's access before
 * asking the host activity for a tunnel. startVpn starts the tunnel on a worker thread and arms a
 * 30-second timeout, and stopVpn tears it down. Tunnel state comes back as "connectionState" local
 * broadcasts, which setStatus turns into the shared ConnectionStatus.status code, the vpnStart
 * flag and the matching UI. The broadcast receiver and the timeout are only active between
 * onResume and onPause, so onResume rebuilds the UI from the shared status code each time.
 */
package com.quavalia.spacevpn.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quavalia.spacevpn.App;
import com.quavalia.spacevpn.CheckInternetConnection;
import com.quavalia.spacevpn.ConnectionStatus;
import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.SharedPreference;
import com.quavalia.spacevpn.eventbus.ClickRewardScoreEvent;
import com.quavalia.spacevpn.eventbus.NotificationEvent;
import com.quavalia.spacevpn.eventbus.UpdateRewardScoreEvent;
import com.quavalia.spacevpn.interfaces.ChangeServer;
import com.quavalia.spacevpn.manager.DeviceManager;
import com.quavalia.spacevpn.manager.HttpRequestManager;
import com.quavalia.spacevpn.manager.PaymentManager;
import com.quavalia.spacevpn.manager.ServerManager;
import com.quavalia.spacevpn.model.Server;
import com.quavalia.spacevpn.model.User;
import com.quavalia.spacevpn.util.AnimUtils;
import com.quavalia.spacevpn.util.UniqueIDUtils;
import com.quavalia.spacevpn.util.Utils;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;
import de.blinkt.openvpn.core.VpnStatus;
import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Implements ChangeServer so that a server picker can hand this screen a new Server. Every
 * connection change passes through startVpn, stopVpn or setStatus.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, ChangeServer {


    public static final int JAPAN = 0;
    public static final int USA = 1;
    public static final int UK = 2;

    private static final String TAG = "MainFragment";
    private OpenVPNThread vpnThread = new OpenVPNThread();
    private OpenVPNService vpnService = new OpenVPNService();
    /**
     * Set to true when startVpn's worker thread begins a connection or when a CONNECTED state
     * arrives. Set back to false by stopVpn or a DISCONNECTED state. onClick, prepareVpn,
     * newServer and changeServerAndFlag use it to decide between stopping and starting.
     */
    boolean vpnStart = false;

    private CheckInternetConnection connection;

    private View view;
    private RelativeLayout server_group;
    private SpinKitView credit_loading;
    private TextView tv_status;
    /**
     * Supplies the user name and password that startVpn passes to OpenVpnApi.startVpn. It is read
     * from preferences in initializeAll and onResume, replaced by newServer and
     * changeServerAndFlag, and written back in onStop.
     */
    private Server server;
    private SharedPreference preference;
    /**
     * Together with connectSuccessTime, this gives the reported connect duration. For example, a
     * start at 10000 ms and a success at 13500 ms gives (13500 - 10000) / 1000 = 3.5, which is
     * sent as "3.5s".
     */
    private long startConnectTime = 0;
    private long connectSuccessTime = 0;
    private LottieAnimationView planet;
    private RelativeLayout disconnected_btn_group,connected_btn_group;
    private ScaleAnimRelativeLayout btn_start;
    /**
     * Set in onAttach by casting the host context, so every call into the activity assumes the
     * host is a MainActivity.
     */
    private MainActivity activity;
    private RelativeLayout rl_reward_rule;
    private RelativeLayout rl_points;
    private LottieAnimationView connecting_anim;
    private MarqueeTextView note;
    private ImageView connection_done, iv_gift;
    private TextView points;
    /**
     * Assigned only when onViewCreated requests a banner ad, and null otherwise. hideBannerAd
     * relies on that null.
     */
    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: this ====> " + this);
        super.onCreate(savedInstanceState);

        // Subscribes the onEventMainThread methods to the default bus. This is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);

        // activity is already set here, because onAttach runs before onCreate in the fragment
        // lifecycle. The completion listener does nothing, and the banner load in onViewCreated
        // does not wait for it.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: ");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Log.d(TAG, "onAttach: ");
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any other activity type.
        activity = (MainActivity) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView: ");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_main, container, false);

        return view;
    }

    /**
     * Reloads the saved server and user, then runs the account and device setup requests only
     * while Utils.isFirstLaunch is true. It must run after the views are bound, since it touches
     * iv_gift and credit_loading.
     */
    private void initializeAll() {
        preference = new SharedPreference(getContext());
        server = preference.getServer();
        User savedUser = preference.getUser();

        if(Utils.isFirstLaunch) {
            PaymentManager.getInstance().requestLinks();
            activity.setSavedUser(savedUser);
            LoginStatus.getInstance().refreshAccountInfo();
            String uniqueID = UniqueIDUtils.getUniqueID(activity);
            Log.i(TAG, "uniqueId: " + uniqueID);
            DeviceManager.getInstance().setUniqueId(uniqueID);
            // When the saved user's email is empty, device info is requested, and the gift icon is
            // swapped for a spinner. The icon comes back when an UpdateRewardScoreEvent arrives.
            if ("".equals(savedUser.getEmail())) {
                DeviceManager.getInstance().requestDeviceInfo();
                iv_gift.setVisibility(View.INVISIBLE);
                credit_loading.setVisibility(View.VISIBLE);
            }
            HttpRequestManager.getInstance().getIp2region();
            HttpRequestManager.getInstance().requestNotification();
            // Clearing the flag keeps this block from running again when the fragment's view is
            // recreated later in the same process.
            Utils.setIsFirstLaunch(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated: ");
        super.onViewCreated(view, savedInstanceState);
        connection_done = (ImageView) view.findViewById(R.id.connection_done);
        server_group = (RelativeLayout) view.findViewById(R.id.server_group);
        server_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        btn_start = (ScaleAnimRelativeLayout) view.findViewById(R.id.switch_button_group);

        connected_btn_group = (RelativeLayout)view.findViewById(R.id.connected_btn_group);
        disconnected_btn_group = (RelativeLayout) view.findViewById(R.id.disconnected_btn_group);
        connecting_anim = (LottieAnimationView) view.findViewById(R.id.connecting_anim);

        points = (TextView) view.findViewById(R.id.points);
        // Shows the score DeviceManager already holds. onResume and the reward events refresh it
        // later.
        points.setText(String.valueOf(DeviceManager.getInstance().getReward_score()));
        rl_reward_rule = (RelativeLayout) view.findViewById(R.id.rl_reward_rule);
        rl_points = (RelativeLayout) view.findViewById(R.id.rl_points);
        rl_reward_rule.setOnClickListener(this);
        rl_points.setOnClickListener(this);
        btn_start.setOnClickListener(this);


        tv_status = (TextView) view.findViewById(R.id.tv_status);
        planet = (LottieAnimationView) view.findViewById(R.id.earth_white);
        note = (MarqueeTextView) view.findViewById(R.id.note);

        credit_loading = (SpinKitView) view.findViewById(R.id.credit_loading);
        iv_gift = (ImageView) view.findViewById(R.id.iv_gift);

        // Called only after every view above is bound, because it may change the visibility of
        // iv_gift and credit_loading.
        initializeAll();

        // Set up the banner ad
        if (LoginStatus.getInstance().getUser() == null || LoginStatus.getInstance().isExpired()) {
            // The banner is loaded only when there is no user or the user is expired. In every
            // other case mAdView stays null.
            mAdView = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // Pulls the service's current state through setStatus, so a tunnel that outlived the
        // previous view is reflected right away.
        isServiceRunning();
        VpnStatus.initLogCache(getActivity().getCacheDir());
    }

    public void hideBannerAd() {
        // The banner is only looked up when an ad was requested
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart: ");
        // Status 1 is CONNECTED in setStatus's mapping. The planet loop is restarted because
        // onPause paused it.
        if(ConnectionStatus.status == 1){
            planet.loop(true);
            planet.playAnimation();
        }
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick: ");
        switch (view.getId()) {
            case R.id.rl_points:
                activity.showRewardVideoAd();
                break;
            case R.id.rl_reward_rule:
                Intent intent = new Intent();
                intent.setClass(activity, RewardRuleActivity.class);
                startActivity(intent);
                break;
            case R.id.switch_button_group:
                // A running or pending connection asks for confirmation before stopping, instead
                // of stopping at once.
                if (vpnStart) {
                    confirmDisconnect();
                } else {

                    // An installed version below the latest known version blocks connecting: the
                    // upgrade check runs and the click ends here.
                    if(Utils.getVersionCode(App.getInstance().getApplicationContext()) < Utils.getLatestVersionCode()) {
                        Utils.checkUpgrade(false);
                        return;
                    }

                    // User type 1 connects with the account email as its id while not expired.
                    // Type 2 connects with the device's unique id while the device is not expired,
                    // or on any server when server position 0 is selected. Any other type may
                    // connect only on position 0. Every refusal shows a two-button dialog.
                    if (LoginStatus.getInstance().getUserType() == 1) {
                        if (!LoginStatus.getInstance().isExpired()) {
                            // The connecting UI is shown before the request, so feedback appears
                            // while the host activity fetches the configuration.
                            setConnectingUI();
                            String userId = LoginStatus.getInstance().getUser().getEmail();
                            activity.requestOVPN(userId);
                        }
                        else {
                            CommonDialogParam param = new CommonDialogParam();
                            param.titleResId = R.string.remind;
                            param.contentResId = R.string.vip_server_remind;
                            param.bt2ResId = R.string.upgrade_vip;
                            param.bt1ResId = R.string.cancel;
                            param.canceledOnTouchOutside = false;
                            param.enableCancel = true;
                            CommonDialogFragment.getCommonDialog(activity, param, CommonDialogFragment.DIALOG_TYPE_DOUBLE_BUTTON)
                                    .setOnClickListener(new CommonDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int button) {
                                            // Only the positive button opens the purchase screen.
                                            // The dialog is dismissed for either button.
                                            if (button == DialogInterface.BUTTON_POSITIVE)
                                                activity.goToPurchaseFragment();
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }

                    else if (LoginStatus.getInstance().getUserType() == 2) {
                        if (!DeviceManager.getInstance().isExpired()) {
                            setConnectingUI();
                            String userId = DeviceManager.getInstance().getUniqueId();
                            activity.requestOVPN(userId);
                        }
                        // Server 1 (Free) can be connected without ads-watching or vip states.
                        else if (ServerManager.getInstance().getCurrentSelectPos() == 0) {
                            setConnectingUI();
                            String userId = DeviceManager.getInstance().getUniqueId();
                            activity.requestOVPN(userId);
                        }
                        else {
                                CommonDialogParam param = new CommonDialogParam();
                                param.titleResId = R.string.remind;
                                param.contentResId = R.string.vip_server_remind;
                                param.bt2ResId = R.string.upgrade_vip;
                                param.bt1ResId = R.string.cancel;
                                param.canceledOnTouchOutside = false;
                                param.enableCancel = true;
                                CommonDialogFragment.getCommonDialog(activity, param, CommonDialogFragment.DIALOG_TYPE_DOUBLE_BUTTON)
                                        .setOnClickListener(new CommonDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int button) {
                                                // Same handling as the account branch: the positive
                                                // button opens the purchase screen, and every button
                                                // dismisses the dialog.
                                                if (button == DialogInterface.BUTTON_POSITIVE)
                                                    activity.goToPurchaseFragment();
                                                dialog.dismiss();
                                            }
                                    });
                        }
                    }

                    // User haven't logged in.
                    else {
                        // Server 1 (Free) can be connected without ads-watching or vip states.
                        if (ServerManager.getInstance().getCurrentSelectPos() == 0) {
                            setConnectingUI();
                            String userId = DeviceManager.getInstance().getUniqueId();
                            activity.requestOVPN(userId);
                        }
                        else {
                            // Built like the other refusal dialogs, but its positive button leads
                            // to LoginActivity instead of the purchase screen.
                            CommonDialogParam param = new CommonDialogParam();
                            param.titleResId = R.string.remind;
                            param.contentResId = R.string.vip_server_remind_for_login;
                            param.bt2ResId = R.string.go_to_sign_in;
                            param.bt1ResId = R.string.cancel;
                            param.canceledOnTouchOutside = false;
                            param.enableCancel = true;
                            CommonDialogFragment.getCommonDialog(activity, param, CommonDialogFragment.DIALOG_TYPE_DOUBLE_BUTTON)
                                    .setOnClickListener(new CommonDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int button) {
                                            if (button == DialogInterface.BUTTON_POSITIVE) {
                                                Intent in = new Intent();
                                                in.setClass(activity, LoginActivity.class);
                                                startActivity(in);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                }

                break;
        }
    }

    /**
     * Hides both button groups and shows the connecting animation. onClick, startVpn and onResume
     * use this for any status other than 0 or 1.
     */
    public void setConnectingUI() {
        connected_btn_group.setVisibility(View.GONE);
        disconnected_btn_group.setVisibility(View.GONE);
        connecting_anim.setVisibility(View.VISIBLE);
        tv_status.setText(getString(R.string.connecting));
    }

    /**
     * Also logs a connect-success event through the activity on every call. That includes each
     * CONNECTED state that setStatus handles and each onResume while connected.
     */
    public void setConnectedUI() {
        playConnectedBtnAnim();
        disconnected_btn_group.setVisibility(View.GONE);
        connecting_anim.setVisibility(View.GONE);
        tv_status.setText(getString(R.string.connected));
        planet.loop(true);
        planet.playAnimation();
        activity.logEventConnectSuccess();
    }

    /**
     * Stops the planet loop that setConnectedUI and onStart start.
     */
    public void setIdleUI() {
        connected_btn_group.setVisibility(View.GONE);
        disconnected_btn_group.setVisibility(View.VISIBLE);
        connecting_anim.setVisibility(View.GONE);
        tv_status.setText(getString(R.string.connect));

        planet.loop(false);
        planet.cancelAnimation();
    }

    /**
     * Grows the connected button group from 40% scale and 30% alpha to full size and opacity over
     * 200 ms, with the curve from AnimUtils built from the values 0.33, 0, 0.67, 1.
     */
    public void playConnectedBtnAnim() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(connected_btn_group, "scaleX", 0.4f, 1.0f),
                ObjectAnimator.ofFloat(connected_btn_group, "scaleY", 0.4f, 1.0f),
                ObjectAnimator.ofFloat(connected_btn_group, "alpha", 0.3f, 1.0f)
        );

        set.setDuration(200);
        set.setInterpolator(AnimUtils.getPathInterpolator(0.33f, 0, 0.67f, 1));
        set.start();

        connected_btn_group.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the stream in chunks of up to 1024 bytes until read returns -1, then closes the
     * stream. A 2500-byte stream, for example, may arrive as reads of 1024, 1024 and 452 bytes.
     */
    public static byte[] readInputStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while((len = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        inputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Only the positive ("yes") button stops the tunnel. The dialog is dismissed for either
     * button.
     */
    public void confirmDisconnect(){
        CommonDialogParam param = new CommonDialogParam();
        param.contentResId = R.string.connection_close_confirm;
        param.bt1ResId = R.string.no;
        param.bt2ResId = R.string.yes;
        param.canceledOnTouchOutside = false;
        param.enableCancel = true;
        CommonDialogFragment.getCommonDialog(activity, param, CommonDialogFragment.DIALOG_TYPE_DOUBLE_BUTTON)
                .setOnClickListener(new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        if (button == DialogInterface.BUTTON_POSITIVE) {
                            stopVpn();
                        }

                        dialog.dismiss();
                    }
                });
    }

    /**
     * When nothing is started, this checks the network and then VPN consent. VpnService.prepare
     * returns an Intent only when the user still has to grant consent, and the answer comes back
     * through onActivityResult with request code 1. A null Intent means consent is already given,
     * so startVpn runs directly.
     */
    public void prepareVpn() {
        Log.d("MainFragment", "prepareVpn");
        if (!vpnStart) {
            if (getInternetStatus()) {
                // Checking VPN permission
                Intent intent = VpnService.prepare(getContext());

                if (intent != null) {
                    startActivityForResult(intent, 1);
                } else startVpn();

            } else {
                showToast("you have no internet connection !!");
            }

        } else if (stopVpn()) {
            // VPN is stopped, show a Toast message.
            showToast("Disconnect Successfully");
        }
    }

    /**
     * Stop vpn
     *
     * @return boolean: whether stopping succeeded
     */
    public boolean stopVpn() {
        // Set before the try, so the shared status reads 0 even when stopping throws and false is
        // returned.
        ConnectionStatus.status = 0;
        try {
            OpenVPNThread.stop();
            // Runs the full DISCONNECTED path in setStatus, which resets the service status and
            // the App per-session flags.
            setStatus("DISCONNECTED");
            vpnStart = false;
            // Removing the pending timeout keeps it from firing the "connection failed" dialog
            // after a deliberate stop.
            handler.removeCallbacks(connectionTimeout);
            setIdleUI();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked: any RESULT_OK starts the tunnel. The only request started
        // from this fragment is the consent request with code 1.
        if (resultCode == Activity.RESULT_OK) {
            startVpn();
        } else {
            showToast("Permission Deny !! ");

        }
    }

    /**
     * Internet
     *
     * @return boolean: Internet status
     */
    public boolean getInternetStatus() {
        return CheckInternetConnection.netCheck(getContext());
    }

    public void isServiceRunning() {
        // Feeds the service's current state string into setStatus. A null state returns early
        // there.
        setStatus(OpenVPNService.getStatus());
    }

    /**
     * Start the VPN
     */
    public void startVpn() {
        // The UI switches to connecting on the calling thread. The tunnel start itself runs on a
        // new worker thread, and all UI work from that thread is posted through handler.
        setConnectingUI();
        Thread thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ServerManager.getInstance().getServers() != null) {
                        Log.d(TAG, "start connecting vpn");
                        // Code 2 matches WAIT in setStatus. It marks a pending connection, so
                        // onResume re-arms the timeout for it.
                        ConnectionStatus.status = 2;
                        vpnStart = true;
                        startConnectTime = System.currentTimeMillis();

                        // .ovpn file
                        OpenVpnApi.startVpn(getContext(), ServerManager.getInstance().getOVPNConfig(), ServerManager.getInstance().getLocation(ServerManager.getInstance().getCurrentSelectPos()), server.getOvpnUserName(), server.getOvpnUserPassword());
                    }
                    else {
                        // The toast is shown on the main thread, so this worker thread ends.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, getString(R.string.getting_resource), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                    // The tunnel did not start: back to idle instead of waiting for the timeout.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopVpn();
                        }
                    });
                }
            }
        });
        // The timeout is posted right after the worker starts, whatever the worker does. Only a
        // CONNECTED state, stopVpn or onPause removes it.
        thread1.start();

        // Connection time out.
        handler.postDelayed(connectionTimeout, 30 * 1000);
    }

    /**
     * Status change with corresponding vpn connection status
     *
     * @param connectionState: (DISCONNECTED/CONNECTED/WAIT/AUTH/RECONNECTING/NONETWORK)
     */
    public void setStatus(String connectionState) {
        // A null state, for example from OpenVPNService.getStatus, leaves everything unchanged.
        if(connectionState == null) return;

        if(ServerManager.getInstance().getServers() != null) {
            Log.d(TAG, "setStatus: " + ServerManager.getInstance().getServers().toString());
            // Any exception from these ServerManager lookups is logged and does not stop the state
            // handling below.
            try {
                int curPos = ServerManager.getInstance().getCurrentSelectPos();
                String country = ServerManager.getInstance().getCountry(curPos);
                int country_flag_id = ServerManager.getInstance().getCountryFlagId(country);
                String location = ServerManager.getInstance().getLocation(curPos);
                String curPing = ServerManager.getInstance().getCurrentSelectPing();
            }catch (Exception e) {
                Log.d(TAG, "error: " + e);
            }
        }

        // Determine the connection state.
        int status = -1;
        // Maps the service's state names to numeric codes, and unknown names stay -1. The second
        // switch handles only 0 and 1, so "AUTH" (3), for example, changes nothing and the UI
        // keeps its connecting state.
        switch (connectionState) {
            case "CONNECTED":
                status = 1;
                break;
            case "RECONNECTING":
                status = 4;
                break;
            case "NONETWORK":
                status = 5;
                break;
            case "AUTH":
                status = 3;
                break;
            case "WAIT":
                status = 2;
                break;
            case "DISCONNECTED":
                status = 0;
                break;
        }

        switch (status) {
            case 0:
                vpnStart = false;
                // Besides resetting the service status, this clears the App per-session flags, so
                // the next connection again reports its connect time and may show the speed-up,
                // insert-ad and network-testing prompts.
                OpenVPNService.setDefaultStatus();
                setIdleUI();
                ConnectionStatus.status = 0;
                App.getInstance().setHasNetworkSpeedup(false);
                App.getInstance().setHasShowInsertAd(false);
                App.getInstance().setAlreadyNotification(false);
                App.getInstance().setHasShowNetworkTesting(false);
                App.getInstance().setHasReportConnectTimeConsume(false);
                break;
            case 1:
            {
                // Connected successfully
                boolean wasConnected = ConnectionStatus.status == 1;
                // The previous value was read just before this write, so the vibration below
                // happens only on the change into connected and not on repeated CONNECTED
                // broadcasts.
                ConnectionStatus.status = 1;
                // Cancelling the timeout here keeps a successful connection from being torn down
                // 30 seconds after the start.
                handler.removeCallbacks(connectionTimeout);     // Cancel the connection time-out counter.
                vpnStart = true;
                // The ad setup and the ad dialog run on every CONNECTED state this method handles,
                // not only the first one.
                activity.initRewardedAd2();
                activity.loadInsertAd();

                activity.showAdDialog();
                // The connected UI and the vibration appear only while LoginStatus is not expired.
                if (!LoginStatus.getInstance().isExpired()) {
                    setConnectedUI();
                    if(!wasConnected) {
                        Utils.vibrate(activity, 300);
                    }
                }

                // Report connect time consume
                if (!App.getInstance().isHasReportConnectTimeConsume()) {
                    // Reported once per connection. The App flag is set below and cleared only by
                    // a DISCONNECTED state, so later CONNECTED broadcasts skip this block.
                    connectSuccessTime = System.currentTimeMillis();
                    float connectTimeConsume = (float) (connectSuccessTime - startConnectTime) / 1000;
                    Log.i(TAG, "connectTimeConsume: " + connectTimeConsume + "s");
                    // The id sent with the report is the device's unique id for user type 2 and
                    // the account email for type 1 with a user. For any other case it stays empty.
                    String email = "";
                    if (LoginStatus.getInstance().getUserType() == 2) {
                        email = DeviceManager.getInstance().getUniqueId();
                    } else if (LoginStatus.getInstance().getUserType() == 1
                            && LoginStatus.getInstance().getUser() != null) {
                        email = LoginStatus.getInstance().getUser().getEmail();
                    }

                    HttpRequestManager.getInstance().responseConnectTimeConsume(email,  connectTimeConsume + "s");
                    App.getInstance().setHasReportConnectTimeConsume(true);

                    // The network-testing dialog is shown only alongside the connect-time report,
                    // so once per connection.
                    activity.showNetworkTestingDialog();
                }
                break;
            }
        }
    }

    /**
     * Receive broadcast message
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Registered in onResume for the "connectionState" action and unregistered in onPause, so
        // states sent while paused are not heard. Each block catches its own exceptions, so a
        // failure in one does not affect the other.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                setStatus(intent.getStringExtra("state"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String duration = intent.getStringExtra("duration");
                String lastPacketReceive = intent.getStringExtra("lastPacketReceive");
                String byteIn = intent.getStringExtra("byteIn");
                String byteOut = intent.getStringExtra("byteOut");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void newServer(Server newServer) {
        Log.d(TAG, "newServer() called with: server = [" + newServer + "]");
        this.server = newServer;

        // If the vpn is already established, and users switch server again,
        // it should be disconnected firstly, then start to re-connect with the newly-chosen server.
        if (vpnStart) {
            stopVpn();
        }
        prepareVpn();
    }

    @Override
    public void changeServerAndFlag(Server newServer, int newFlagId) {
        this.server = newServer;

        if (vpnStart) {
            stopVpn();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        activity.logEventScreen(MainFragment.class.getName(), MainFragment.class.getName());
        // Paired with the unregister call in onPause.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("connectionState"));

        // The announcement is cached in App by the NotificationEvent handler, so a recreated view
        // shows it again.
        if(App.getInstance().getNoteInfo() != null && note != null) {
            note.setText(App.getInstance().getNoteInfo());
            note.setVisibility(View.VISIBLE);
        }

        if(points != null) {
            points.setText(String.valueOf(DeviceManager.getInstance().getReward_score()));
        }

        // Credits
        {
            // Any logged-in user hides the points and reward-rule controls. The banner is hidden
            // only while that user is not expired.
            if (LoginStatus.getInstance().getUser()!= null) {
                setCreditsInvisible();
                if(!LoginStatus.getInstance().isExpired())
                    hideBannerAd();
            }
        }

        if(server == null) {
            // preference was created by initializeAll during onViewCreated, which runs before
            // onResume.
            server = preference.getServer();
        }


        // Broadcasts are missed while paused: a connection still waiting reads the tunnel's state
        // again and gets back the timeout that onPause took away.
        if (ConnectionStatus.status == 2) {
            // If the service now reports CONNECTED, setStatus sets the status to 1 and the check
            // below does not re-arm the timeout. While it still reads 2, a fresh 30-second timeout
            // starts from this point.
            isServiceRunning();
            handler.removeCallbacks(connectionTimeout);
            if (ConnectionStatus.status == 2) handler.postDelayed(connectionTimeout, 30 * 1000);
        }

        // The UI is rebuilt from the shared status. Any other code shows the connecting state.
        if(ConnectionStatus.status == 1) setConnectedUI();
        else if(ConnectionStatus.status == 0)  setIdleUI();
        else {
            setConnectingUI();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        // From here until onResume, state changes reach this screen only through isServiceRunning.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        // No timeout while the state broadcasts are not heard; onResume starts it again.
        handler.removeCallbacks(connectionTimeout);
        // onStart and onResume restart the animation when the status is connected.
        planet.pauseAnimation();
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop: ");
        // The saved server and user are what initializeAll and onResume read back on the next
        // launch or view creation.
        if(server != null) preference.saveServer(server);
        if(LoginStatus.getInstance().getUser() != null) preference.saveUserInfo(LoginStatus.getInstance().getUser());
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView: ");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");

        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach: ");
        super.onDetach();
    }

    /**
     * Shows a single-button dialog with the given text. The button only dismisses it.
     */
    private void showCheckInResult(String txt) {
        CommonDialogParam param = new CommonDialogParam();
        param.titleResId = R.string.remind;
        param.contentText = txt;
        param.bt2ResId = R.string.ok;
        param.canceledOnTouchOutside = false;
        param.enableCancel = true;
        CommonDialogFragment.getCommonDialog(activity, param, CommonDialogFragment.DIALOG_TYPE_SINGLE_BUTTON)
                .setOnClickListener(new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Handles only messages with what == 1, whose obj is a check-in result string. "success" and
     * "already_check_in" both mark the user as checked in, and any other string shows the failure
     * message.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String checkInResult = (String) msg.obj;
                if(checkInResult.equals("success")) {       // Check in successfully
                    showCheckInSuccessDialog();
                    LoginStatus.getInstance().setHasCheckIn(true);
                }
                else if (checkInResult.equals("already_check_in")) {
                    showCheckInResult(getString(R.string.already_check_today));
                    LoginStatus.getInstance().setHasCheckIn(true);
                }
                else {                                      // Check in failed
                    showCheckInResult(getString(R.string.check_in_failed));
                }
            }
        }
    };

    /**
     * Unlike the result dialog, this one can be dismissed by touching outside it.
     */
    private void showCheckInSuccessDialog() {
        CommonDialogParam param = new CommonDialogParam();
        param.contentResId = R.string.check_in_success_text;
        param.titleResId = R.string.check_in_success;
        param.bt2ResId = R.string.ok;
        param.canceledOnTouchOutside = true;
        param.enableCancel = true;
        CommonDialogFragment.getCommonDialog(activity, param, CommonDialogFragment.DIALOG_TYPE_SINGLE_BUTTON_FOR_PAY)
                .setOnClickListener(new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * INVISIBLE keeps the controls' layout space, so the rest of the layout does not move.
     */
    public void setCreditsInvisible() {
        rl_points.setVisibility(View.INVISIBLE);
        rl_reward_rule.setVisibility(View.INVISIBLE);
    }

    /**
     * Created with the looper of the thread that constructs the fragment. The worker thread in
     * startVpn posts its UI work through it, and it also carries connectionTimeout.
     */
    Handler handler = new Handler();
    /**
     * Fires 30 seconds after startVpn, or after onResume re-arms it while waiting. It stops the
     * tunnel and shows a "connection failed" dialog. A CONNECTED state, stopVpn and onPause all
     * remove it.
     */
    private Runnable connectionTimeout = new Runnable() {
        @Override
        public void run() {
            stopVpn();
            CommonDialogParam param = new CommonDialogParam();
            param.titleResId = R.string.remind;
            param.contentResId = R.string.connection_failed;
            param.bt2ResId = R.string.ok;
            param.canceledOnTouchOutside = true;
            param.enableCancel = true;
            CommonDialogFragment.getCommonDialog(activity, param, CommonDialogFragment.DIALOG_TYPE_SINGLE_BUTTON)
                    .setOnClickListener(new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            dialog.dismiss();
                        }
                    });
        }
    };

    /**
     * Refreshes the score and swaps the spinner back for the gift icon, undoing the swap
     * initializeAll makes when the saved email is empty.
     */
    public void onEventMainThread(UpdateRewardScoreEvent event) {
        Log.d(TAG, "onEventMainThread: Update Reward Score Event ");
        if(points != null) {
            points.setText(String.valueOf(DeviceManager.getInstance().getReward_score()));
        }

        iv_gift.setVisibility(View.VISIBLE);
        credit_loading.setVisibility(View.GONE);
    }

    /**
     * Refreshes only the score text. The gift icon and spinner are left as they are.
     */
    public void onEventMainThread(ClickRewardScoreEvent event) {
        Log.d(TAG, "onEventMainThread: Update Reward Score Event ");
        if(points != null) {
            points.setText(String.valueOf(DeviceManager.getInstance().getReward_score()));
        }
    }

    /**
     * The prefixed text is also cached in App so onResume can restore it. When the note view is
     * not bound, nothing is shown or cached.
     */
    public void onEventMainThread(NotificationEvent event) {
        Log.d(TAG, "NotificationEvent: " + event.getNotification());
        if(note != null) {
            note.setText(getString(R.string.announcement) + ": " + event.getNotification());
            note.setVisibility(View.VISIBLE);
            App.getInstance().setNoteInfo(getString(R.string.announcement) + ": " + event.getNotification());
        }
    }

    public void updateConnectInfo(int curPos, int flagId, String currentVpnCountry, String currentVpnLocation, String currentVpnPing,int connectionStatus){

    }
}
