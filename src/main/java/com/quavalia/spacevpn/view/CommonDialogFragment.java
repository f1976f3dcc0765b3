/*
 * Builds and shows one of eight centered dialog layouts from a single DialogFragment, picking the
 * layout by an integer type. A caller fills a CommonDialogParam and calls getCommonDialog. That
 * method dismisses any dialog already under the same tag, packs the options into fragment
 * arguments through newInstance, and adds the fragment in a transaction. onCreate reads the
 * arguments back into fields, onCreateView applies the cancel rules and window styling and
 * inflates the layout for the type, and onViewCreated binds that layout's views. Button taps reach
 * the caller's OnClickListener as positive or negative presses, and the download and invite-code
 * types also expose methods that update or read their bound views.
 */
package com.quavalia.spacevpn.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quavalia.spacevpn.R;

import java.util.Objects;

/**
 * Implements View.OnClickListener so every bound button, whatever the type, shares the one onClick
 * below.
 */
public class CommonDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "CommonDialogFragment";

    /**
     * Argument keys. newInstance writes every one of them and onCreate reads them back, so a key
     * added to one place must be added to the other.
     */
    private static final String ARG_PARAM_TYPE = "param_type";
    private static final String ARG_PARAM_TITLE_RES_ID = "param_title_res_id";
    private static final String ARG_PARAM_TITLE_TEXT = "param_title_text";
    private static final String ARG_PARAM_CONTENT_RES_ID = "param_content_res_id";
    private static final String ARG_PARAM_CONTENT_TEXT = "param_content_text";
    private static final String ARG_PARAM_BUTTON1_TEXT_RES_ID = "param_button1_text_res_id";
    private static final String ARG_PARAM_BUTTON1_TEXT_COLOR = "param_button1_text_color";
    private static final String ARG_PARAM_BUTTON2_TEXT_RES_ID = "param_button2_text_res_id";
    private static final String ARG_PARAM_BUTTON2_TEXT_COLOR = "param_button2_text_color";
    private static final String ARG_PARAM_OUTSIDE_CANCEL = "param_outside_cancel";
    private static final String ARG_PARAM_ENABLE_CANCEL = "param_enable_cancel";

    /**
     * Copies of the arguments. Resource ids use 0 for "not set", which several types treat as
     * "hide the title".
     */
    private int type;
    private int titleResId;
    private String titleText;
    private String contentText;
    private int contentResId;
    private int bt1ResId;
    private int bt1TextColor;
    private int bt2ResId;
    private int bt2TextColor;
    private boolean canceledOnTouchOutside;
    /**
     * Starts true, but onCreate overwrites it whenever arguments exist, and newInstance always
     * stores a value, so a dialog built that way takes the param's value, which is false unless
     * the caller set it.
     */
    private boolean enableCancel = true;

    /**
     * Bound in onViewCreated only for the types whose layouts hold them; otherwise each stays
     * null.
     */
    private TextView btnSure, btnCancel, tv_title, tv_content;
    private ProgressBar progress;//进度条
    private TextView tv_percent; //显示进度百分比
    private EditText et_invite_code;

    /**
     * Not part of the arguments; it is set through setOnClickListener after the fragment has been
     * created.
     */
    OnClickListener onClickListener;
    OnDismissListener onDismissListener;
    /**
     * Values for the type argument. onCreateView and onViewCreated switch on them, and any other
     * value inflates no view at all.
     */
    public static final int DIALOG_TYPE_DOUBLE_BUTTON = 1;
    public static final int DIALOG_TYPE_SINGLE_BUTTON = 2;
    public static final int DIALOG_TYPE_SINGLE_BUTTON_FOR_PAY = 3;
    public static final int DIALOG_TYPE_DOWNLOAD = 4;
    public static final int DIALOG_TYPE_INVITE_CODE = 5;
    public static final int DIALOG_TYPE_UPGRADE = 6;
    public static final int DIALOG_TYPE_AD_WINDOW = 7;
    public static final int DIALOG_TYPE_NETWORK_SPEED_UP = 8;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields outside the arguments, such
        // as the click listener and the handler, stay with it.
        setRetainInstance(true);
        // Absent keys read as 0 or false, so a fragment built without arguments keeps type 0,
        // which matches no case.
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_PARAM_TYPE);
            titleResId = getArguments().getInt(ARG_PARAM_TITLE_RES_ID);
            titleText = getArguments().getString(ARG_PARAM_TITLE_TEXT);
            contentText = getArguments().getString(ARG_PARAM_CONTENT_TEXT);
            contentResId = getArguments().getInt(ARG_PARAM_CONTENT_RES_ID);
            bt1ResId = getArguments().getInt(ARG_PARAM_BUTTON1_TEXT_RES_ID);
            bt1TextColor = getArguments().getInt(ARG_PARAM_BUTTON1_TEXT_COLOR);
            bt2ResId = getArguments().getInt(ARG_PARAM_BUTTON2_TEXT_RES_ID);
            bt2TextColor = getArguments().getInt(ARG_PARAM_BUTTON2_TEXT_COLOR);
            canceledOnTouchOutside = getArguments().getBoolean(ARG_PARAM_OUTSIDE_CANCEL);
            enableCancel = getArguments().getBoolean(ARG_PARAM_ENABLE_CANCEL);
        }
        // Set in onCreate, before the dialog is built, so the dialog gets this theme and no title
        // bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is embedded rather than shown as a dialog; fail
        // fast here instead of inside dialogCenterStyle.
        Objects.requireNonNull(dialog);

        // setCancelable runs after the outside-touch setting, so enableCancel false leaves the
        // dialog closable by neither the back key nor an outside tap, whatever
        // canceledOnTouchOutside says.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(enableCancel);
        dialogCenterStyle();

        // Each type has its own layout, and onViewCreated must look up only ids that exist in the
        // layout chosen here.
        switch (type) {
            case DIALOG_TYPE_DOUBLE_BUTTON:
                return inflater.inflate(R.layout.dialog_double_button, container, false);
            case DIALOG_TYPE_SINGLE_BUTTON:
                return inflater.inflate(R.layout.dialog_single_button, container, false);
            case DIALOG_TYPE_SINGLE_BUTTON_FOR_PAY:
                return inflater.inflate(R.layout.dialog_single_button_for_pay, container, false);
            case DIALOG_TYPE_DOWNLOAD:
                return inflater.inflate(R.layout.dialog_download, container, false);
            case DIALOG_TYPE_INVITE_CODE:
                return inflater.inflate(R.layout.dialog_input_invite_code, container, false);
            case DIALOG_TYPE_UPGRADE:
                return inflater.inflate(R.layout.dialog_upgrade, container, false);
            case DIALOG_TYPE_AD_WINDOW:
                return inflater.inflate(R.layout.dialog_ad_window, container, false);
            case DIALOG_TYPE_NETWORK_SPEED_UP:
                return inflater.inflate(R.layout.dialog_network_speed_up, container, false);

            // An unknown type gives no content view, and onViewCreated is then not called.
            default:
                return null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Button 1 always labels the cancel button and button 2 the sure button. getString needs a
        // real resource id, so any type that sets a button's text needs that id filled in the
        // params.
        switch (type) {
            case DIALOG_TYPE_DOUBLE_BUTTON:
                btnSure = view.findViewById(R.id.btnSure);
                btnCancel = view.findViewById(R.id.btnCancel);
                btnSure.setOnClickListener(this);
                btnCancel.setOnClickListener(this);
                btnSure.setText(getString(bt2ResId));
                btnCancel.setText(getString(bt1ResId));
                tv_title = view.findViewById(R.id.tv_title);
                // A titleResId of 0 hides the title. The check after the switch can still show a
                // titleText instead.
                if (titleResId == 0){
                    tv_title.setVisibility(View.GONE);
                } else {
                    tv_title.setText(titleResId);
                }
                tv_content = view.findViewById(R.id.tv_content);
                // Non-empty contentText wins over contentResId; for example, contentText "" with
                // contentResId set shows the resource text. One of the two must therefore be
                // supplied.
                if (contentText != null && !contentText.equals("")) {
                    tv_content.setText(contentText);
                } else {
                    tv_content.setText(contentResId);
                }
                // Only the disclaimer title switches the body to left alignment; all other content
                // keeps the layout's gravity.
                if (titleResId == R.string.disclaimer){
                    tv_content.setGravity(Gravity.LEFT);
                }
                break;

            case DIALOG_TYPE_SINGLE_BUTTON:
                btnSure = view.findViewById(R.id.btnSure);
                btnSure.setOnClickListener(this);
                btnSure.setText(getString(bt2ResId));
                tv_title = view.findViewById(R.id.tv_title);
                if (titleResId == 0){
                    tv_title.setVisibility(View.GONE);
                } else {
                    tv_title.setText(titleResId);
                }
                tv_content = view.findViewById(R.id.tv_content);
                if (contentText != null && !contentText.equals("")) {
                    tv_content.setText(contentText);
                } else {
                    tv_content.setText(contentResId);
                }
                break;

            case DIALOG_TYPE_SINGLE_BUTTON_FOR_PAY:
                btnSure = view.findViewById(R.id.btnSure);
                btnSure.setOnClickListener(this);
                btnSure.setText(getString(bt2ResId));

                tv_title = view.findViewById(R.id.tv_title);
                // Unlike most types, title and content here are always resource ids, with no zero
                // check and no text fallback.
                tv_title.setText(titleResId);

                tv_content = view.findViewById(R.id.tv_content);
                tv_content.setText(contentResId);

                ImageView iv_pay_status = view.findViewById(R.id.iv_pay_status);
                // The status image follows the content message. The payment-failed string swaps in
                // the failed icon, the sign-in string hides the image, and any other content keeps
                // the layout's image.
                if (contentResId == R.string.payment_failed){
                    iv_pay_status.setBackground(getResources().getDrawable(R.drawable.ic_payment_failed));
                }else if (contentResId == R.string.please_sign_in){
                    iv_pay_status.setVisibility(View.GONE);
                }
                break;

            case DIALOG_TYPE_DOWNLOAD:
                // Only the progress views are bound. This type has no buttons, and
                // updateDownloadProgress drives it from outside.
                progress = view.findViewById(R.id.progress);
                tv_percent = view.findViewById(R.id.tv_percent);
                break;

            case DIALOG_TYPE_INVITE_CODE:
                btnSure = view.findViewById(R.id.btnSure);
                btnCancel = view.findViewById(R.id.btnCancel);
                btnSure.setOnClickListener(this);
                btnCancel.setOnClickListener(this);
                btnSure.setText(getString(bt2ResId));
                btnCancel.setText(getString(bt1ResId));
                tv_title = view.findViewById(R.id.tv_title);
                tv_title.setText(titleResId);
                tv_content = view.findViewById(R.id.tv_content);
                if (contentText != null && !contentText.equals("")) {
                    tv_content.setText(contentText);
                } else {
                    tv_content.setText(contentResId);
                }
                // Kept so getInputInviteCode can read the typed code when the sure button is
                // reported.
                et_invite_code = view.findViewById(R.id.et_invite_code);
                break;

            case DIALOG_TYPE_UPGRADE:
                btnSure = view.findViewById(R.id.btnSure);
                btnCancel = view.findViewById(R.id.btnCancel);
                btnSure.setOnClickListener(this);
                btnCancel.setOnClickListener(this);
                // Only the sure button's text is set for this type; the cancel button keeps the
                // text from its layout.
                btnSure.setText(getString(bt2ResId));
                tv_title = view.findViewById(R.id.tv_title);
                if (titleResId == 0){
                    tv_title.setVisibility(View.GONE);
                } else {
                    tv_title.setText(titleResId);
                }
                tv_content = view.findViewById(R.id.tv_content);
                if (contentText != null && !contentText.equals("")) {
                    tv_content.setText(contentText);
                } else {
                    tv_content.setText(contentResId);
                }
                break;

            case DIALOG_TYPE_AD_WINDOW:
                btnSure = view.findViewById(R.id.btnSure);
                btnCancel = view.findViewById(R.id.btnCancel);
                btnSure.setOnClickListener(this);
                btnCancel.setOnClickListener(this);
                btnSure.setText(getString(bt2ResId));
                btnCancel.setText(getString(bt1ResId));
                tv_title = view.findViewById(R.id.tv_title);
                if (titleResId == 0){
                    tv_title.setVisibility(View.GONE);
                } else {
                    tv_title.setText(titleResId);
                }
                tv_content = view.findViewById(R.id.tv_content);
                if (contentText != null && !contentText.equals("")) {
                    tv_content.setText(contentText);
                } else {
                    tv_content.setText(contentResId);
                }

                // The ad view is looked up by id, and an ad is requested only when the layout
                // contains it.
                AdView adView = view.findViewById(R.id.adView2);
                if (adView != null){
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
                break;

            case DIALOG_TYPE_NETWORK_SPEED_UP:

                AdView adView3 = view.findViewById(R.id.adView3);
                if (adView3 != null){
                    AdRequest adRequest3 = new AdRequest.Builder().build();
                    adView3.loadAd(adRequest3);
                }

                btnSure = view.findViewById(R.id.btnSure);
                btnCancel = view.findViewById(R.id.btnCancel);
                btnSure.setOnClickListener(this);
                btnCancel.setOnClickListener(this);
                btnSure.setText(getString(bt2ResId));
                btnCancel.setText(getString(bt1ResId));
                tv_title = view.findViewById(R.id.tv_title);
                if (titleResId == 0){
                    tv_title.setVisibility(View.GONE);
                } else {
                    tv_title.setText(titleResId);
                }
                tv_content = view.findViewById(R.id.tv_content);
                if (contentText != null && !contentText.equals("")) {
                    tv_content.setText(contentText);
                } else {
                    tv_content.setText(contentResId);
                }


                // Until the delayed swap after 3000 ms, the buttons are hidden and the spinner
                // shows, so the user cannot answer the dialog before then.
                View btn_group = view.findViewById(R.id.btn_group);
                btn_group.setVisibility(View.GONE);
                SpinKitView spinKitView = view.findViewById(R.id.spin_kit);
                // Show the buttons after a 3 second loading animation
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spinKitView.setVisibility(View.GONE);
                        btn_group.setVisibility(View.VISIBLE);
                    }
                }, 3000);
                break;
        }
        // A title given as text is shown in place of one given as a resource id.
        if (titleText != null && tv_title != null) {
            tv_title.setText(titleText);
            tv_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created along with the fragment, so it is tied to the looper of the creating thread. Here it
     * only delays the speed-up dialog's button reveal.
     */
    Handler handler = new Handler();

    /**
     * Defers to DialogFragment's default dialog, which is then shaped by the theme from onCreate
     * and the window settings in dialogCenterStyle.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Finds a fragment by tag and dismisses it, so a new dialog replaces, rather than stacks on,
     * one with the same tag. The cast assumes anything under the tag is a CommonDialogFragment.
     */
    private static void tryDismissSameTAGDialogBeforeCreate(String tag, FragmentActivity activity) {
        CommonDialogFragment temp = (CommonDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (temp != null) {
            temp.dismiss();
        }
    }

    /**
     * Must run only after the dialog exists, because getDialog() is dereferenced without a check.
     */
    private void dialogCenterStyle() {
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The transparent background and zero decor padding let the layout's own shape show.
            // WRAP_CONTENT with CENTER sizes the window to its content in the middle of the
            // screen, and 0.5 darkens whatever lies behind by half.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.getDecorView().setPadding(0, 0, 0, 0);
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;;
            layoutParams.gravity = Gravity.CENTER;
            window.setDimAmount(0.5f);//set dim amount
            window.setAttributes(layoutParams);
        }
    }

    /**
     * 显示confirm对话框
     */
    public static  CommonDialogFragment getCommonDialog(FragmentActivity activity, CommonDialogParam params, int type) {
        // Always uses the class TAG, so each dialog opened through this method replaces one that
        // is still present.
        return getCommonDialog(TAG, activity, params, type);
    }

    /**
     * 显示confirm对话框
     */
    private static  CommonDialogFragment getCommonDialog(String tag, FragmentActivity activity, CommonDialogParam params, int type) {
        // The old dialog is dismissed before the new one is added under the same tag.
        tryDismissSameTAGDialogBeforeCreate(tag, activity);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        CommonDialogFragment dialog = newInstance(type, params);
        // A finishing activity gets back the built but unshown fragment, so callers can still set
        // a listener without a null check.
        if (activity.isFinishing()) {
            return dialog;
        }
        transaction.add(dialog, tag);
        // commitAllowingStateLoss avoids an exception when state is already saved, at the cost
        // that the dialog may not come back after a restore. The add runs asynchronously, so the
        // views are not bound yet when this returns, and calls that touch them must wait until the
        // dialog is shown.
        transaction.commitAllowingStateLoss();
        return dialog;
    }

    /**
     * Copies every param into the arguments bundle, which survives fragment recreation; the params
     * object itself is not kept.
     */
    public static CommonDialogFragment newInstance(int type, CommonDialogParam params) {

        CommonDialogFragment fragment = new CommonDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_TYPE, type);
        args.putString(ARG_PARAM_CONTENT_TEXT, params.contentText);
        args.putInt(ARG_PARAM_CONTENT_RES_ID, params.contentResId);
        args.putInt(ARG_PARAM_BUTTON1_TEXT_RES_ID, params.bt1ResId);
        args.putInt(ARG_PARAM_BUTTON1_TEXT_COLOR, params.bt1TextColor);
        args.putInt(ARG_PARAM_BUTTON2_TEXT_RES_ID, params.bt2ResId);
        args.putInt(ARG_PARAM_BUTTON2_TEXT_COLOR, params.bt2TextColor);
        args.putInt(ARG_PARAM_TITLE_RES_ID, params.titleResId);
        args.putString(ARG_PARAM_TITLE_TEXT, params.titleText);
        args.putBoolean(ARG_PARAM_OUTSIDE_CANCEL, params.canceledOnTouchOutside);
        args.putBoolean(ARG_PARAM_ENABLE_CANCEL, params.enableCancel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 设定按钮回调
     */
    public void setOnClickListener(OnClickListener l) {
        this.onClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Cancel maps to BUTTON_NEGATIVE and sure to BUTTON_POSITIVE. The fragment never dismisses
        // itself, so the listener must do it, and without a listener a tap does nothing.
        int id = v.getId();
        switch (id) {
            case R.id.btnCancel:
                if (onClickListener != null) {
                    onClickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
                }
                break;
            case R.id.btnSure:
                if (onClickListener != null) {
                    onClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                }
                break;
        }
    }

    /**
     * Abstract so callers subclass it; the onClick they supply receives the Dialog and a
     * DialogInterface button constant.
     */
    public abstract static class OnClickListener implements DialogInterface.OnClickListener {

    }

    /**
     * Same pattern for dismiss callbacks; subclasses supply onDismiss.
     */
    public abstract static class OnDismissListener implements DialogInterface.OnDismissListener {
    }

    /**
     * Valid only for DIALOG_TYPE_DOWNLOAD after onViewCreated has bound the views. For example, p
     * = 42 sets the bar to 42 and the label to "42%".
     */
    public void updateDownloadProgress(int p) {
        progress.setProgress(p);
        String percent = p + "%";
        tv_percent.setText(percent);
    }

    /**
     * Valid only for DIALOG_TYPE_INVITE_CODE once the view is bound. It returns the raw, untrimmed
     * text, which is empty if nothing was typed.
     */
    public String getInputInviteCode(){
        return et_invite_code.getText().toString();
    }
}
