/*
 * Purchase screen where the user picks one of four plans and then pays in the browser. Each plan
 * card's click handler updates the highlight, currentSelected and the price label, using the
 * discounted label when LoginStatus reports a first-order user. The pay button first requires a
 * logged-in user, then dispatches on currentSelected. A payFor method opens the plan's cached link
 * from PaymentManager, or fetches one with requestOneLink on a worker thread and hands it to
 * oneLinkHandler on the UI thread. The fragment is registered with EventBus from onCreate to
 * onDestroy, so a LoginSuccessEvent can switch the labels to undiscounted prices.
 */
package com.quavalia.spacevpn.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.eventbus.LoginSuccessEvent;
import com.quavalia.spacevpn.manager.PaymentManager;
import com.lihang.ShadowLayout;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PurchaseFragment extends BaseFragment {

    private View view;
    private static final String TAG = "PurchaseFragment";
    private RelativeLayout purchase_1;
    private RelativeLayout purchase_2;
    private RelativeLayout purchase_3;
    private RelativeLayout purchase_4;
    private ImageView selected_1;
    private ImageView selected_2;
    private ImageView selected_3;
    private ImageView selected_4;
    private ScaleAnimRelativeLayout pay_button;
    private ShadowLayout paypal_button;

    /**
     * Values 1 to 3 also serve as the link_number sent by requestOneLink, so these values must not
     * change.
     */
    public static final int SELECT_365_DAYS = 1;
    public static final int SELECT_90_DAYS = 2;
    public static final int SELECT_30_DAYS = 3;
    public static final int SELECT_7_DAYS = 4;

    /**
     * Holds one of the SELECT_ constants. It drives both which card is highlighted and which
     * payment the pay button starts.
     */
    private int currentSelected;
    private TextView origin_price;
    private TextView btn_next;
    private View origin_price_group;

    private String invite_code="";
    private CommonDialogFragment dialogInviteCode;
    /**
     * Set in onAttach by casting the host, so hosting this fragment in anything but MainActivity
     * throws ClassCastException.
     */
    private MainActivity activity;

    // Opens the payment link fetched by requestOneLink in the browser
    private Handler oneLinkHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
                // 1 is the only message code requestOneLink sends, and only for a non-empty
                // response.
                if(msg.what==1){
                    String oneLink = (String)msg.obj;
                    // Appends the same query parameters as the payFor methods: for email e and id
                    // 7 the result is link?prefilled_email=e&client_reference_id=7.
                    Uri webpage = Uri.parse(oneLink+"?prefilled_email="+ LoginStatus.getInstance().getUser().getEmail()+
                            "&client_reference_id="+LoginStatus.getInstance().getUser().getId());
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);
                }
        }
    };

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach: ");
        super.onAttach(context);
        activity=((MainActivity)context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. Without it, EventBus would keep a reference to
        // this fragment and keep delivering events to it after destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView looks up every child view through it.
        view = inflater.inflate(R.layout.fragment_purchase, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs on every view creation, so a recreated view resets the selection to the
        // 365-day plan.
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        // The initial highlight comes from the layout, not from code, because the purchase_1
        // handler does nothing while this value is already SELECT_365_DAYS.
        currentSelected=SELECT_365_DAYS;
        purchase_1= view.findViewById(R.id.purchase_1);
        purchase_2=view.findViewById(R.id.purchase_2);
        purchase_3=view.findViewById(R.id.purchase_3);
        purchase_4=view.findViewById(R.id.purchase_4);
        selected_1=view.findViewById(R.id.select_1);
        selected_2=view.findViewById(R.id.select_2);
        selected_3=view.findViewById(R.id.select_3);
        selected_4=view.findViewById(R.id.select_4);
        pay_button=view.findViewById(R.id.pay_button);
        paypal_button=view.findViewById(R.id.paypal_button);
        btn_next=view.findViewById(R.id.btn_next);
        origin_price=view.findViewById(R.id.origin_price);
        origin_price_group=view.findViewById(R.id.origin_price_group);
        // OR-ing in the strike-through flag keeps the paint flags already set on the view.
        origin_price.setPaintFlags(origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        origin_price.setText(R.string.price_1);
        // Users who are not on their first order get no crossed-out original price and the plain
        // label. First-order users keep the crossed-out price next to the discounted label.
        if (!LoginStatus.getInstance().isFirstOrderUser()){
            origin_price_group.setVisibility(View.GONE);
            btn_next.setText(getString(R.string.btn_text_order1));
        } else{
            btn_next.setText(getString(R.string.btn_text_order1_discount));

        }

        // All four card handlers follow one pattern: do nothing if the card is already selected.
        // Otherwise highlight this card, unhighlight the other three, store the new selection and
        // set the labels for that plan.
        purchase_1.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (currentSelected!=SELECT_365_DAYS){
                    purchase_1.setBackground(getResources().getDrawable(R.drawable.vip_pay));
                    selected_1.setVisibility(View.VISIBLE);
                    purchase_2.setBackground(getResources().getDrawable(R.drawable.vip_pay_unselected));
                    selected_2.setVisibility(View.GONE);
                    purchase_3.setBackground(getResources().getDrawable(R.drawable.vip_pay_unselected));
                    selected_3.setVisibility(View.GONE);
                    purchase_4.setBackground(getResources().getDrawable(R.drawable.vip_pay_unselected));
                    selected_4.setVisibility(View.GONE);
                    currentSelected=SELECT_365_DAYS;
                    if (LoginStatus.getInstance().isFirstOrderUser())
                    btn_next.setText(getString(R.string.btn_text_order1_discount));
                    else  btn_next.setText(getString(R.string.btn_text_order1));
                    origin_price.setText(R.string.price_1);
                }
            }
        });
        purchase_2.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (currentSelected!=SELECT_90_DAYS){
                    purchase_2.setBackground(getResources().getDrawable(R.drawable.vip_pay));
                    selected_2.setVisibility(View.VISIBLE);
                    purchase_1.setBackground(getResources().getDrawable(R.drawable.vip_pay_unselected));
                    selected_1.setVisibility(View.GONE);
                    purchase_3.setBackground(getResources().getDrawable(R.drawable.vip_pay_unselected));
                    selected_3.setVisibility(View.GONE);
                    purchase_4.setBackground(getResources().getDrawable(R.drawable.vip_pay_unselected));
                    selected_4.setVisibility(View.GONE);
                    currentSelected=SELECT_90_DAYS;
                    if (LoginStatus.getInstance().isFirstOrderUser())
                    btn_next.setText(getString(R.string.btn_text_order2_discount));
                    else  btn_next.setText(getString(R.string.btn_text_order2));
                    origin_price.setText(R.string.price_2);
                }
            }
        });
        purchase_3.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (currentSelected!=SELECT_30_DAYS){
                    purchase_3.setBackground(getResources().getDrawable(R.drawable.vip_pay));
                    selected_3.setVisibility(View.VISIBLE);
                    purchase_1.setBackground(getResources().getDrawable(R.drawable.vip_pay_unselected));
                    selected_1.setVisibility(View.GONE);
                    purchase_2.setBackground(getResources().getDrawable(R.drawable.vip_pay_unselected));
                    selected_2.setVisibility(View.GONE);
                    purchase_4.setBackground(getResources().getDrawable(R.drawable.vip_pay_unselected));
                    selected_4.setVisibility(View.GONE);
                    currentSelected=SELECT_30_DAYS;
                    if (LoginStatus.getInstance().isFirstOrderUser())
                    btn_next.setText(getString(R.string.btn_text_order3_discount));
                    else  btn_next.setText(getString(R.string.btn_text_order3));
                    origin_price.setText(R.string.price_3);
                }
            }
        });
        // The 7-day plan has a single label with no first-order variant, and this handler leaves
        // origin_price unchanged.
        purchase_4.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (currentSelected!=SELECT_7_DAYS){
                    purchase_4.setBackground(getResources().getDrawable(R.drawable.vip_pay));
                    selected_4.setVisibility(View.VISIBLE);
                    purchase_1.setBackground(getResources().getDrawable(R.drawable.vip_pay_unselected));
                    selected_1.setVisibility(View.GONE);
                    purchase_2.setBackground(getResources().getDrawable(R.drawable.vip_pay_unselected));
                    selected_2.setVisibility(View.GONE);
                    purchase_3.setBackground(getResources().getDrawable(R.drawable.vip_pay_unselected));
                    selected_3.setVisibility(View.GONE);
                    currentSelected=SELECT_7_DAYS;
                    btn_next.setText(getString(R.string.btn_text_order4));
                }
            }
        });

        pay_button.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Without a logged-in user, no payment starts. A two-button dialog is shown
                // instead; its positive button opens LoginActivity, and either button dismisses
                // it.
                if (LoginStatus.getInstance().getUser() == null) {
                    CommonDialogParam param = new CommonDialogParam();
                    param.titleResId = R.string.remind;
                    param.contentResId = R.string.login_tips;
                    param.bt2ResId = R.string.go_to_sign_in;
                    param.bt1ResId = R.string.cancel;
                    param.canceledOnTouchOutside = false;
                    param.enableCancel = false;
                    CommonDialogFragment loginDialog=CommonDialogFragment.getCommonDialog(activity, param, CommonDialogFragment.DIALOG_TYPE_DOUBLE_BUTTON);
                    loginDialog.setOnClickListener(new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                if (which== DialogInterface.BUTTON_POSITIVE){
                                    Intent intent = new Intent();
                                    intent.setClass(activity, LoginActivity.class);
                                    startActivity(intent);
                                }
                            dialog.dismiss();
                            return;
                        }
                    });
                    return;
                }
                // Cases 1 to 3 lead to a payment link. SELECT_7_DAYS calls payFor7Days, which
                // returns at once.
                switch (currentSelected){
                    case SELECT_365_DAYS:
                        payFor365Days();
                        break;
                    case SELECT_90_DAYS:
                        payFor90Days();
                        break;
                    case SELECT_30_DAYS:
                        payFor30days();
                        break;
                    case SELECT_7_DAYS:
                        payFor7Days();
                        break;
                }
            }
        });
    }

    private void payFor7Days() {
        return;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view on every resume, not only on first display.
        activity.logEventScreen(PurchaseFragment.class.getName(),PurchaseFragment.class.getName());
    }

    private String getInviteCode(){
        return dialogInviteCode.getInputInviteCode();
    }

    /**
     * Uses the link cached in PaymentManager when present. Otherwise it requests link 1, which
     * equals SELECT_365_DAYS, and oneLinkHandler opens the fetched link later. The fetched link is
     * not stored back into PaymentManager here, so the next tap fetches it again.
     */
    private void payFor365Days(){
        String oneLink = PaymentManager.getInstance().getLink1();
        if (oneLink==null){
            requestOneLink(1);
        }else {
            Uri webpage = Uri.parse(oneLink+"?prefilled_email="+ LoginStatus.getInstance().getUser().getEmail()+
                    "&client_reference_id="+LoginStatus.getInstance().getUser().getId());
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
            return;
        }
    }

    /**
     * Same flow as payFor365Days, using the second cached link and link number 2.
     */
    private void payFor90Days(){
        String oneLink = PaymentManager.getInstance().getLink2();
        if (oneLink==null){
            requestOneLink(2);
        }else {
            Uri webpage = Uri.parse(oneLink+"?prefilled_email="+ LoginStatus.getInstance().getUser().getEmail()+
                    "&client_reference_id="+LoginStatus.getInstance().getUser().getId());
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
            return;
        }
    }

    /**
     * Same flow as payFor365Days, using the third cached link and link number 3.
     */
    private void payFor30days(){
        String oneLink = PaymentManager.getInstance().getLink3();
        if (oneLink==null){
            requestOneLink(3);
        }else {
            Uri webpage = Uri.parse(oneLink+"?prefilled_email="+ LoginStatus.getInstance().getUser().getEmail()+
                    "&client_reference_id="+LoginStatus.getInstance().getUser().getId());
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
            return;
        }
    }

    /**
     * Switches the labels to undiscounted prices for a user found not to be a first-order user.
     * With the 7-day plan selected, the label stays as is.
     */
    public void setOldUserUI() {
        origin_price_group.setVisibility(View.GONE);
        if (currentSelected==SELECT_365_DAYS)
        btn_next.setText(getString(R.string.btn_text_order1));
        else if (currentSelected==SELECT_90_DAYS)
            btn_next.setText(getString(R.string.btn_text_order2));
        else if (currentSelected==SELECT_30_DAYS)
            btn_next.setText(getString(R.string.btn_text_order3));
    }

    /**
     * Each call starts a new thread, so repeated taps run parallel requests, and each non-empty
     * reply opens the browser. Any failure is only printed, so the user sees no feedback.
     */
    public void requestOneLink(int number){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;

                try
                {
                    URL url = new URL("https://app-backend.example/stripe/one-link");// host of webserver
                    conn=(HttpURLConnection)url.openConnection();
                    conn.setRequestMethod("GET");                    //set to GET method
                    conn.setConnectTimeout(5000);
                    // The plan number goes in a request header, not in the query string.
                    conn.setRequestProperty("link_number", String.valueOf(number));
                    // The first-order flag is read on the worker thread at request time and sent
                    // as "1" or "0".
                    if (LoginStatus.getInstance().isFirstOrderUser()) conn.setRequestProperty("discount", "1");
                    else conn.setRequestProperty("discount", "0");

                    // Reads the whole body and decodes it as UTF-8; the body is taken to be the
                    // bare payment link.
                    byte oneLinkArray[] = MainFragment.readInputStream(conn.getInputStream());
                    String one_Link=new String(oneLinkArray , StandardCharsets.UTF_8);
                    // An empty body sends no message, so nothing opens.
                    if (!one_Link.equals("")){
                        Log.d(TAG, "received one link");
                        Message msg=Message.obtain();
                        msg.what=1;
                        msg.obj=one_Link;
                        oneLinkHandler.sendMessage(msg);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Runs on success and failure alike; conn stays null if the URL or
                    // openConnection step threw.
                    if(conn != null)
                        conn.disconnect();
                }

            }
        }).start();
    }

    /**
     * EventBus delivers on the main thread to methods with this name. The handler only moves the
     * UI to undiscounted prices and never back.
     */
    public void onEventMainThread(LoginSuccessEvent event){
        Log.d(TAG, "onEventMainThread: LoginSuccessEvent");
        if (!LoginStatus.getInstance().isFirstOrderUser()){
            setOldUserUI();
        }
    }
}
