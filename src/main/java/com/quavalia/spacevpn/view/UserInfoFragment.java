/*
 * Shows the current account or guest device's VIP status and routes the profile menu's taps to
 * other screens. Views are bound once in initView, and reloadInfo redraws them on each resume from
 * LoginStatus (signed-in account) or DeviceManager (guest device), depending on the user type.
 * EventBus events delivered on the main thread update the same views when login, device lookup or
 * VIP checks finish elsewhere. A full-screen loading overlay starts visible and stays up until one
 * of these paths has filled the account fields. Announcements are fetched on a worker thread and
 * handed back through a Handler for display.
 */
package com.quavalia.spacevpn.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavalia.spacevpn.App;
import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.SharedPreference;
import com.quavalia.spacevpn.eventbus.CheckVipTimeEvent;
import com.quavalia.spacevpn.eventbus.DeviceVipExpiredEvent;
import com.quavalia.spacevpn.eventbus.LoginSuccessEvent;
import com.quavalia.spacevpn.eventbus.RequestDeviceSuccessEvent;
import com.quavalia.spacevpn.manager.DeviceManager;
import com.quavalia.spacevpn.util.SharePreferenceUtils;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Depends on shared singletons (LoginStatus, DeviceManager) for all displayed data, so it keeps no
 * copy of account state besides what is written into its TextViews.
 */
public class UserInfoFragment extends BaseFragment{
    private static final String TAG = "UserInfoFragment";
    /**
     * Root inflated in onCreateView; every findViewById in initView reads from it, so initView
     * must run after inflation.
     */
    private View view;
    /**
     * Host activity, used for screen logging, dialogs, launching screens and reaching sibling
     * fragments.
     */
    private MainActivity activity;

    /**
     * Overlay hiding half-filled account info; reloadInfo, LoginSuccessEvent and
     * RequestDeviceSuccessEvent are the only places that hide it.
     */
    private View loading_base;

    private View login;

    private TextView tv_tourist;
    private TextView tv_account;
    private TextView vip_date;
    private TextView button_text;

    private View settings_group;
    private View feedback_group;
    private View about_us;
    private View announcement_group;
    private View share_group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime rather than only while visible, so VIP and
        // login events still update the views while another screen is on top.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only be hosted by MainActivity; any other host throws
        // ClassCastException on attach.
        activity = (MainActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_info, container, false);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        activity.logEventScreen(UserInfoFragment.class.getName(),UserInfoFragment.class.getName());
        // Runs on every return to the screen so changes made in the login or settings screens show
        // without waiting for an event.
        reloadInfo();
    }

    private void initView() {

        tv_account = view.findViewById(R.id.tv_account);
        tv_tourist = view.findViewById(R.id.tv_tourist);
        vip_date = view.findViewById(R.id.vip_date);

        loading_base = view.findViewById(R.id.loading_base);
        // Shown immediately; if reloadInfo finds neither user type 1 nor 2, it stays visible until
        // a login or device event arrives.
        loading_base.setVisibility(View.VISIBLE);

        login = view.findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles between log out and log in depending on whether LoginStatus
                // holds a user.
                if (LoginStatus.getInstance().getUser() != null) {
                    button_text.setText(getString(R.string.login_and_register));
                    // The account shown is covered until the guest's device info replaces it.
                    loading_base.setVisibility(View.VISIBLE);
                    // Clears both the in-memory user and the persisted copy so the next launch
                    // does not restore the account.
                    LoginStatus.getInstance().setUser(null);
                    SharedPreference sharedPreference = new SharedPreference(activity);
                    sharedPreference.clearUser();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    // Started for a result with MainActivity's request code so the activity side
                    // can react when login finishes.
                    startActivityForResult(intent,MainActivity.FOR_LOGIN_ACTIVITY);
                }
            }
        });
        // Bound after the login listener is set; that is harmless because the listener only reads
        // it when clicked.
        button_text = view.findViewById(R.id.button_text);

        settings_group  = view.findViewById(R.id.settings_group);
        settings_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity,SettingActivity.class);
                startActivity(intent);
            }
        });

        feedback_group = view.findViewById(R.id.feedback_group);
        feedback_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests see a single-button reminder to sign in instead of the feedback screen;
                // the button just dismisses it.
                if (LoginStatus.getInstance().getUser() == null){
                    CommonDialogParam param = new CommonDialogParam();
                    param.titleResId = R.string.remind;
                    param.contentResId = R.string.please_sign_in;
                    param.bt2ResId = R.string.ok;
                    param.canceledOnTouchOutside = false;
                    param.enableCancel = true;
                    CommonDialogFragment commonDialogFragment = CommonDialogFragment.getCommonDialog(activity, param, CommonDialogFragment.DIALOG_TYPE_SINGLE_BUTTON);
                    commonDialogFragment.setOnClickListener(new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity,FeedbackActivity.class);
                    startActivity(intent);
                }

            }
        });

        about_us = view.findViewById(R.id.about_us);
        about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity,AboutUsActivity.class);
                startActivity(intent);
            }
        });

        announcement_group = view.findViewById(R.id.announcement_group);
        announcement_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAnnouncement();
            }
        });

        share_group = view.findViewById(R.id.share_group);
        share_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity,ShareActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Device trial ran out, so only the date line changes; the account and tourist label stay as
     * they are.
     */
    public void onEventMainThread(DeviceVipExpiredEvent event){
        Log.d(TAG, "onEventMainThread: DeviceVipExpiredEvent");
        setExpiredText();
    }

    /**
     * Switches the screen to the signed-in layout and tells the activity and sibling fragments to
     * refresh their own login-dependent UI.
     */
    public void onEventMainThread(LoginSuccessEvent event){
        Log.d(TAG, "onEventMainThread: LoginSuccessEvent");
        tv_tourist.setVisibility(View.GONE);
        if (LoginStatus.getInstance().getUser() != null) {
            tv_account.setText(LoginStatus.getInstance().getUser().getEmail());
            vip_date.setText(LoginStatus.getInstance().getUser().getVip_deadline());
        }
        // Users with an earlier order get the purchase screen's returning-user layout.
        if (!LoginStatus.getInstance().isFirstOrderUser()) {
            activity.getPurchaseFragment().setOldUserUI();
        }
        button_text.setText(getString(R.string.log_out));
        loading_base.setVisibility(View.GONE);
        activity.setRecommendLine();
        activity.getMainFragment().setCreditsInvisible();

    }

    /**
     * Runs the request off the main thread because HttpURLConnection blocks; all UI work goes back
     * through the handler.
     */
    private void requestAnnouncement() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The saved app language selects which announcement text the server returns.
                String language = SharePreferenceUtils.getString(App.getInstance().getApplicationContext(),"language");
                String url = "http://api.example/announcement/get?language=" +
                        language;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection)new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    // Only connecting is limited to 5 seconds; reading the body has no timeout set
                    // here.
                    connection.setConnectTimeout(5 * 1000);
                    InputStream is = connection.getInputStream();

                    byte[] buffer = MainFragment.readInputStream(is);

                    String announcementContent = new String(buffer, StandardCharsets.UTF_8);
                    Log.d(TAG, "run: " + announcementContent);

                    Message message = Message.obtain();
                    // The server signals an empty announcement with the literal body "failed", so
                    // that text is never shown as an announcement.
                    if (!announcementContent.equals("failed")){
                        message.what = MainActivity.RECEIVED_ANNOUNCEMENT;
                        message.obj = announcementContent;
                    } else {
                        message.what = MainActivity.NO_ANNOUNCEMENT;
                    }

                    handler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a timeout or a non-2xx response raising from
                    // getInputStream, ends up here.
                    handler.sendEmptyMessage(10007);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();

    }

    // 10007: the request failed
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MainActivity.RECEIVED_ANNOUNCEMENT){
                showAnnouncementDialog((String) msg.obj);
            }else if (msg.what == MainActivity.NO_ANNOUNCEMENT){
                // Fixed, untranslated toast text for the case where the server reported no
                // announcement.
                Toast.makeText(activity,"暂无公告",Toast.LENGTH_SHORT).show();
            }else if (msg.what == 10007){
                Toast.makeText(activity,getString(R.string.network_anomaly),Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Same single-button dialog as the sign-in reminder, but with the server text supplied
     * directly instead of a string resource.
     */
    private void showAnnouncementDialog(String contenttext) {
        CommonDialogParam param = new CommonDialogParam();
        param.titleResId = R.string.announcement;
        param.contentText = contenttext;
        param.bt2ResId = R.string.ok;
        param.canceledOnTouchOutside = false;
        param.enableCancel = true;
        CommonDialogFragment commonDialogFragment = CommonDialogFragment.getCommonDialog(activity, param, CommonDialogFragment.DIALOG_TYPE_SINGLE_BUTTON);
        commonDialogFragment.setOnClickListener(new CommonDialogFragment.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The remaining hours are written into the current user before choosing the display, so other
     * readers of LoginStatus see the same value.
     */
    public void onEventMainThread(CheckVipTimeEvent event){
        Log.d(TAG, "onEventMainThread: CheckVipTimeEvent " + " remain hours= " + event.getRemain_hours());
        long hour = event.getRemain_hours();
        if (LoginStatus.getInstance().getUser() != null){
            LoginStatus.getInstance().getUser().setRemain_days((int) hour);
        }
        // For example, a remaining value of 0 shows the account-expired text without reloading; a
        // value of 5 clears the expired flag and redraws through reloadInfo.
        if (hour <=0){
            setUserExpiredText();
        } else {
            LoginStatus.getInstance().setExpired(false);
            reloadInfo();
        }
    }

    /**
     * Fired when guest device info is ready; fills the tourist view and lifts the overlay, which
     * is how the logout path is completed.
     */
    public void onEventMainThread(RequestDeviceSuccessEvent event){
        tv_tourist.setVisibility(View.VISIBLE);
        tv_account.setText(DeviceManager.getInstance().getTouristId());
        vip_date.setText(DeviceManager.getInstance().getVip_deadline());
        loading_base.setVisibility(View.GONE);
    }

    /**
     * Type 1 draws from the LoginStatus user and also sets the log-out label; type 2 draws from
     * DeviceManager and leaves the button text unchanged; any other type changes nothing.
     */
    public void reloadInfo() {
        Log.d(TAG, "reloadInfo: " );
        if (LoginStatus.getInstance().getUserType() == 1) {
            tv_tourist.setVisibility(View.GONE);
            tv_account.setText(LoginStatus.getInstance().getUser().getEmail());
            // The expired flag is checked first so an old deadline string is not shown for an
            // account that has run out.
            if (LoginStatus.getInstance().isExpired()){
                setUserExpiredText();
            } else {
                vip_date.setText(LoginStatus.getInstance().getUser().getVip_deadline());
            }
            button_text.setText(getString(R.string.log_out));
            loading_base.setVisibility(View.GONE);
        } else if (LoginStatus.getInstance().getUserType() == 2){
            tv_tourist.setVisibility(View.VISIBLE);
            tv_account.setText(DeviceManager.getInstance().getTouristId());
            if (DeviceManager.getInstance().isExpired()) {
                setExpiredText();
            } else {
                vip_date.setText(DeviceManager.getInstance().getVip_deadline());
            }
            loading_base.setVisibility(View.GONE);
        }
    }

    /**
     * Used for guest devices; setUserExpiredText below covers signed-in accounts, and both only
     * replace the date line.
     */
    public void setExpiredText(){
        vip_date.setText(getString(R.string.trial_expired));
    }

    public void setUserExpiredText(){
        vip_date.setText(getString(R.string.vip_expired));
    }
}
