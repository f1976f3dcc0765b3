/*
 * Binds activity_qrcode so the caller gets typed references to the hint text, the invite info row,
 * the qrcode image, its group layout, the nested title bar and two further text views. inflate
 * builds the tree and passes its root to bind. bind checks seven ids in order and returns a new
 * instance only when all of them are present.
 */
package com.quavalia.spacevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavalia.spacevpn.R;

public final class ActivityQrcodeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView hint;

  @NonNull
  public final LinearLayout llInviteInfo;

  @NonNull
  public final ImageView qrcode;

  @NonNull
  public final RelativeLayout rlQrcodeGroup;

  /**
   * A nested binding: bind finds the included title view and wraps it with
   * SimpleTitleBinding.bind.
   */
  @NonNull
  public final SimpleTitleBinding title;

  @NonNull
  public final TextView tvInvitationCode;

  @NonNull
  public final TextView tvScanQrcode;

  private ActivityQrcodeBinding(@NonNull RelativeLayout rootView, @NonNull TextView hint,
      @NonNull LinearLayout llInviteInfo, @NonNull ImageView qrcode,
      @NonNull RelativeLayout rlQrcodeGroup, @NonNull SimpleTitleBinding title,
      @NonNull TextView tvInvitationCode, @NonNull TextView tvScanQrcode) {
    this.rootView = rootView;
    this.hint = hint;
    this.llInviteInfo = llInviteInfo;
    this.qrcode = qrcode;
    this.rlQrcodeGroup = rlQrcodeGroup;
    this.title = title;
    this.tvInvitationCode = tvInvitationCode;
    this.tvScanQrcode = tvScanQrcode;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the layout's own root. The optional parent only lends
    // layout parameters, and attachToParent true requires it to be non-null.
    View root = inflater.inflate(R.layout.activity_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrcodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.ll_invite_info;
      LinearLayout llInviteInfo = ViewBindings.findChildViewById(rootView, id);
      if (llInviteInfo == null) {
        break missingId;
      }

      id = R.id.qrcode;
      ImageView qrcode = ViewBindings.findChildViewById(rootView, id);
      if (qrcode == null) {
        break missingId;
      }

      id = R.id.rl_qrcode_group;
      RelativeLayout rlQrcodeGroup = ViewBindings.findChildViewById(rootView, id);
      if (rlQrcodeGroup == null) {
        break missingId;
      }

      // title is resolved in the middle of the sequence, so SimpleTitleBinding.bind runs before
      // tv_invitation_code and tv_scan_qrcode are checked.
      id = R.id.title;
      View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      SimpleTitleBinding binding_title = SimpleTitleBinding.bind(title);

      id = R.id.tv_invitation_code;
      TextView tvInvitationCode = ViewBindings.findChildViewById(rootView, id);
      if (tvInvitationCode == null) {
        break missingId;
      }

      id = R.id.tv_scan_qrcode;
      TextView tvScanQrcode = ViewBindings.findChildViewById(rootView, id);
      if (tvScanQrcode == null) {
        break missingId;
      }

      // bind expects a RelativeLayout root that contains all seven ids, and any other root class
      // fails this cast.
      return new ActivityQrcodeBinding((RelativeLayout) rootView, hint, llInviteInfo, qrcode,
          rlQrcodeGroup, binding_title, tvInvitationCode, tvScanQrcode);
    }
    // id is the last one assigned before the break, e.g. R.id.qrcode when hint and ll_invite_info
    // were found but the image was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
