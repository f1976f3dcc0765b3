/*
 * Binds the sign-up screen's layout to typed fields: five TextInputEditText inputs (email, invite
 * code, password, password confirm, verification code), a get-code Button, a sign-up
 * ScaleAnimRelativeLayout, a loading indicator with its base layout, the title binding and an
 * invite hint. inflate loads activity_sign_up and hands the root to bind, which checks each id in
 * turn and builds the binding through the private constructor only when all eleven are present.
 * Otherwise it throws a NullPointerException naming the first missing id.
 */
package com.quavalia.spacevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.view.ScaleAnimRelativeLayout;
import com.wang.avi.AVLoadingIndicatorView;

public final class ActivitySignUpBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnGetCode;

  @NonNull
  public final ScaleAnimRelativeLayout btnSignup;

  @NonNull
  public final TextInputEditText email;

  @NonNull
  public final TextInputEditText etInviteCode;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etPasswordConfirm;

  @NonNull
  public final TextInputEditText etVerificationCode;

  /**
   * loading is an AVLoadingIndicatorView from an external library and loadingBase a
   * RelativeLayout; they are looked up separately, so either one can be reported missing on its
   * own.
   */
  @NonNull
  public final AVLoadingIndicatorView loading;

  @NonNull
  public final RelativeLayout loadingBase;

  @NonNull
  public final SimpleTitleBinding title;

  @NonNull
  public final TextView tvInviteHint;

  /**
   * Private; instances come only from bind, after every argument has been found non-null.
   */
  private ActivitySignUpBinding(@NonNull RelativeLayout rootView, @NonNull Button btnGetCode,
      @NonNull ScaleAnimRelativeLayout btnSignup, @NonNull TextInputEditText email,
      @NonNull TextInputEditText etInviteCode, @NonNull TextInputEditText etPassword,
      @NonNull TextInputEditText etPasswordConfirm, @NonNull TextInputEditText etVerificationCode,
      @NonNull AVLoadingIndicatorView loading, @NonNull RelativeLayout loadingBase,
      @NonNull SimpleTitleBinding title, @NonNull TextView tvInviteHint) {
    this.rootView = rootView;
    this.btnGetCode = btnGetCode;
    this.btnSignup = btnSignup;
    this.email = email;
    this.etInviteCode = etInviteCode;
    this.etPassword = etPassword;
    this.etPasswordConfirm = etPasswordConfirm;
    this.etVerificationCode = etVerificationCode;
    this.loading = loading;
    this.loadingBase = loadingBase;
    this.title = title;
    this.tvInviteHint = tvInviteHint;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignUpBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching; the caller decides where the returned root
    // goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false for attach keeps the returned view as the inflated layout root instead of parent,
    // while parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_sign_up, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignUpBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Any break lands after this block with id set to the lookup that failed.
    missingId: {
      id = R.id.btn_get_code;
      Button btnGetCode = ViewBindings.findChildViewById(rootView, id);
      if (btnGetCode == null) {
        break missingId;
      }

      id = R.id.btnSignup;
      ScaleAnimRelativeLayout btnSignup = ViewBindings.findChildViewById(rootView, id);
      if (btnSignup == null) {
        break missingId;
      }

      id = R.id.email;
      // TextInputEditText is the Material library class; a plain EditText under this id would fail
      // the inferred cast.
      TextInputEditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.et_invite_code;
      TextInputEditText etInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (etInviteCode == null) {
        break missingId;
      }

      id = R.id.et_password;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_password_confirm;
      TextInputEditText etPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (etPasswordConfirm == null) {
        break missingId;
      }

      id = R.id.et_verification_code;
      TextInputEditText etVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (etVerificationCode == null) {
        break missingId;
      }

      id = R.id.loading;
      AVLoadingIndicatorView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.loading_base;
      RelativeLayout loadingBase = ViewBindings.findChildViewById(rootView, id);
      if (loadingBase == null) {
        break missingId;
      }

      id = R.id.title;
      View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      // Built before tv_invite_hint is checked, so an error from SimpleTitleBinding.bind surfaces
      // first even when later views are also missing.
      SimpleTitleBinding binding_title = SimpleTitleBinding.bind(title);

      id = R.id.tv_invite_hint;
      TextView tvInviteHint = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteHint == null) {
        break missingId;
      }

      // The cast to RelativeLayout runs only after all eleven lookups pass.
      return new ActivitySignUpBinding((RelativeLayout) rootView, btnGetCode, btnSignup, email,
          etInviteCode, etPassword, etPasswordConfirm, etVerificationCode, loading, loadingBase,
          binding_title, tvInviteHint);
    }
    // Resolves the failing id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
