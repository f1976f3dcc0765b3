/*
 * Binds the settings screen's inflated layout to typed fields. inflate loads activity_setting and
 * hands its root to bind, which looks up each required child by id, wraps the included title in
 * its own binding, and only then builds the object through the private constructor. If a child is
 * missing, bind stops at the first absent id and throws a NullPointerException naming it, so it
 * never returns a partly filled binding. The fields are final and set once, so callers read views
 * from the binding rather than repeating lookups.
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

/**
 * Every public field is non-null once construction succeeds, because bind calls the constructor
 * only after all thirteen lookups have found a view.
 */
public final class ActivitySettingBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it with its concrete RelativeLayout
   * type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView enBg;

  @NonNull
  public final ImageView enCheck;

  @NonNull
  public final RelativeLayout enGroup;

  @NonNull
  public final ImageView ftBg;

  @NonNull
  public final ImageView ftCheck;

  @NonNull
  public final RelativeLayout ftGroup;

  @NonNull
  public final LinearLayout languageGroup;

  @NonNull
  public final RelativeLayout modifyPasswordGroup;

  /**
   * Stored as a SimpleTitleBinding rather than a View; bind builds it from the included title
   * view.
   */
  @NonNull
  public final SimpleTitleBinding title;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final ImageView zhBg;

  @NonNull
  public final ImageView zhCheck;

  @NonNull
  public final RelativeLayout zhGroup;

  /**
   * Private, so bind is the only way to create an instance, and every argument has already been
   * checked non-null there.
   */
  private ActivitySettingBinding(@NonNull RelativeLayout rootView, @NonNull ImageView enBg,
      @NonNull ImageView enCheck, @NonNull RelativeLayout enGroup, @NonNull ImageView ftBg,
      @NonNull ImageView ftCheck, @NonNull RelativeLayout ftGroup,
      @NonNull LinearLayout languageGroup, @NonNull RelativeLayout modifyPasswordGroup,
      @NonNull SimpleTitleBinding title, @NonNull TextView tvLanguage, @NonNull ImageView zhBg,
      @NonNull ImageView zhCheck, @NonNull RelativeLayout zhGroup) {
    this.rootView = rootView;
    this.enBg = enBg;
    this.enCheck = enCheck;
    this.enGroup = enGroup;
    this.ftBg = ftBg;
    this.ftCheck = ftCheck;
    this.ftGroup = ftGroup;
    this.languageGroup = languageGroup;
    this.modifyPasswordGroup = modifyPasswordGroup;
    this.title = title;
    this.tvLanguage = tvLanguage;
    this.zhBg = zhBg;
    this.zhCheck = zhCheck;
    this.zhGroup = zhGroup;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root is returned detached and gets no
    // layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout params be built for that parent, while false for
    // attach makes inflate return the layout root itself instead of the parent; attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so the same validation applies whether or not the root was
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Any break from inside this labeled block jumps to the error path after it, with id still
    // holding the id that failed; only the return inside the block skips that path.
    missingId: {
      // Lookups run in this fixed order and the first null stops the rest, so if both en_check and
      // zh_group are absent the message names only en_check.
      id = R.id.en_bg;
      ImageView enBg = ViewBindings.findChildViewById(rootView, id);
      if (enBg == null) {
        break missingId;
      }

      id = R.id.en_check;
      ImageView enCheck = ViewBindings.findChildViewById(rootView, id);
      if (enCheck == null) {
        break missingId;
      }

      id = R.id.en_group;
      RelativeLayout enGroup = ViewBindings.findChildViewById(rootView, id);
      if (enGroup == null) {
        break missingId;
      }

      id = R.id.ft_bg;
      ImageView ftBg = ViewBindings.findChildViewById(rootView, id);
      if (ftBg == null) {
        break missingId;
      }

      id = R.id.ft_check;
      ImageView ftCheck = ViewBindings.findChildViewById(rootView, id);
      if (ftCheck == null) {
        break missingId;
      }

      id = R.id.ft_group;
      RelativeLayout ftGroup = ViewBindings.findChildViewById(rootView, id);
      if (ftGroup == null) {
        break missingId;
      }

      id = R.id.language_group;
      LinearLayout languageGroup = ViewBindings.findChildViewById(rootView, id);
      if (languageGroup == null) {
        break missingId;
      }

      id = R.id.modify_password_group;
      RelativeLayout modifyPasswordGroup = ViewBindings.findChildViewById(rootView, id);
      if (modifyPasswordGroup == null) {
        break missingId;
      }

      id = R.id.title;
      // Fetched as a plain View because the included layout is handed to SimpleTitleBinding.bind;
      // a failure inside that call is its own exception and does not go through the missingId
      // break.
      View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      SimpleTitleBinding binding_title = SimpleTitleBinding.bind(title);

      id = R.id.tv_language;
      TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.zh_bg;
      ImageView zhBg = ViewBindings.findChildViewById(rootView, id);
      if (zhBg == null) {
        break missingId;
      }

      id = R.id.zh_check;
      ImageView zhCheck = ViewBindings.findChildViewById(rootView, id);
      if (zhCheck == null) {
        break missingId;
      }

      id = R.id.zh_group;
      RelativeLayout zhGroup = ViewBindings.findChildViewById(rootView, id);
      if (zhGroup == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RelativeLayout; any other root type throws
      // ClassCastException here, after all lookups have passed.
      return new ActivitySettingBinding((RelativeLayout) rootView, enBg, enCheck, enGroup, ftBg,
          ftCheck, ftGroup, languageGroup, modifyPasswordGroup, binding_title, tvLanguage, zhBg,
          zhCheck, zhGroup);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // identifies the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull contract on bind's result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
