/*
 * Shows the app version, links to the privacy and disclaimer screens, and runs a manual update
 * check. A tap on the update row calls Utils.checkUpgrade(true), and the answer arrives later as
 * an UpgradeEvent on the main thread. The activity stays registered with EventBus from onCreate to
 * onDestroy so it can receive that event. When an upgrade is needed, a dialog offers to open the
 * download page in a browser; otherwise a toast says the app is up to date.
 */
package com.quavalia.spacevpn.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.eventbus.UpgradeEvent;
import com.quavalia.spacevpn.util.Utils;

import de.greenrobot.event.EventBus;

/**
 * Version, update check, privacy policy and disclaimer.
 */
public class AboutUsActivity extends BaseActivity {
    private static final String TAG = "AboutUsActivity";
    private static final String DOWNLOAD_PAGE = "https://service-host.example/downloadPage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // Registered before any check can be started here. EventBus keeps a reference to
        // registered objects, so the unregister in onDestroy is what stops a finished activity
        // from receiving events.
        EventBus.getDefault().register(this);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.about_us_title));
        ImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView tv_version = findViewById(R.id.tv_version);
        // The version string resource takes the version name as its format argument.
        tv_version.setText(getString(R.string.about_us_version, Utils.getVersionName(this)));

        findViewById(R.id.check_update_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true marks the resulting event as started here, so onEventMainThread
                // handles it. If the server cannot be reached or answers "failed", no event
                // arrives and nothing is shown.
                Utils.checkUpgrade(true);
            }
        });

        findViewById(R.id.privacy_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AboutUsActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.disclaimer_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AboutUsActivity.this, DisclaimerActivity.class);
                startActivity(intent);
            }
        });

        setLightSystemBars();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Answers only the checks started here; MainActivity answers the others.
     */
    public void onEventMainThread(UpgradeEvent upgradeEvent) {
        Log.d(TAG, "onEventMainThread: UpgradeEvent ");
        if (!upgradeEvent.isFromAboutUs()) return;
        if (upgradeEvent.isNeedUpgrade()) {
            showUpgradeDialog(upgradeEvent.getContent());
        } else {
            Toast.makeText(this, getString(R.string.about_us_up_to_date), Toast.LENGTH_SHORT).show();
        }
    }

    private void showUpgradeDialog(final String content) {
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
                        // Only the positive (upgrade) button opens the download page through
                        // ACTION_VIEW; any other button just closes the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_PAGE));
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                });
    }
}
