/*
 * Shows a QR code that encodes DOWNLOAD_LINK, plus the logged-in user's invite code or a prompt to
 * log in, with a back button and light system bars.
 */
package com.quavalia.spacevpn.view;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.util.QrcodeUtils;

public class QrcodeActivity extends AppCompatActivity {

    public static final String DOWNLOAD_LINK="http://app-backend.example/downloadPage";
    private ImageView qrcode,btnBack;
    private TextView tv_invitation_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        TextView tvTitle=findViewById(R.id.tv_title);
        tvTitle.setText(R.string.download_app);

        qrcode=findViewById(R.id.qrcode);
        // The bitmap is generated synchronously in onCreate before the activity is shown.
        Bitmap bitmap=QrcodeUtils.createQrcode(DOWNLOAD_LINK);
        qrcode.setImageBitmap(bitmap);
        tv_invitation_code=findViewById(R.id.tv_invitation_code);
        // The invite code is read only once, at creation. Logging in while this screen is open
        // does not update the text until the activity is recreated.
        if (LoginStatus.getInstance().getUser()!=null)
            tv_invitation_code.setText(LoginStatus.getInstance().getUser().getInvite_code());
        else tv_invitation_code.setText(getString(R.string.login_to_display));

        btnBack=findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the on-screen back button the same behaviour as the system back action.
                onBackPressed();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            // As in PrivacyActivity, translucent status must be cleared and bar backgrounds
            // enabled for the colors set below to take effect.
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            w.setStatusBarColor(getResources().getColor(R.color.white_1));
            w.setNavigationBarColor(getResources().getColor(R.color.white));
        }
    }
}
