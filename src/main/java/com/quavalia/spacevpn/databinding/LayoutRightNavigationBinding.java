/*
 * Gives typed access to the views of R.layout.layout_right_navigation, whose root is a
 * RelativeLayout. inflate builds the tree and passes its root to bind. bind looks up fifteen child
 * views in a fixed order and throws on the first one absent; otherwise it hands all of them to the
 * private constructor. Ids shared with other screens, such as about, settings and user_name, are
 * resolved only under the root given to bind.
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
import com.lihang.ShadowLayout;

public final class LayoutRightNavigationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView about;

  @NonNull
  public final LinearLayout aboutUs;

  @NonNull
  public final TextView announcement;

  @NonNull
  public final LinearLayout announcementGroup;

  @NonNull
  public final TextView buttonText;

  @NonNull
  public final TextView feedback;

  @NonNull
  public final LinearLayout feedbackGroup;

  @NonNull
  public final ImageView ivVip;

  /**
   * login is a ShadowLayout here, not the ScaleAnimRelativeLayout used on the user-info screen, so
   * code moved between the two bindings cannot assume the same type for this field.
   */
  @NonNull
  public final ShadowLayout login;

  @NonNull
  public final TextView loginStatus;

  @NonNull
  public final LinearLayout profile;

  @NonNull
  public final TextView settings;

  @NonNull
  public final LinearLayout settingsGroup;

  @NonNull
  public final RelativeLayout userIcon;

  @NonNull
  public final TextView userName;

  /**
   * Stores the arguments without checks, since bind has already rejected any null.
   */
  private LayoutRightNavigationBinding(@NonNull RelativeLayout rootView, @NonNull TextView about,
      @NonNull LinearLayout aboutUs, @NonNull TextView announcement,
      @NonNull LinearLayout announcementGroup, @NonNull TextView buttonText,
      @NonNull TextView feedback, @NonNull LinearLayout feedbackGroup, @NonNull ImageView ivVip,
      @NonNull ShadowLayout login, @NonNull TextView loginStatus, @NonNull LinearLayout profile,
      @NonNull TextView settings, @NonNull LinearLayout settingsGroup,
      @NonNull RelativeLayout userIcon, @NonNull TextView userName) {
    this.rootView = rootView;
    this.about = about;
    this.aboutUs = aboutUs;
    this.announcement = announcement;
    this.announcementGroup = announcementGroup;
    this.buttonText = buttonText;
    this.feedback = feedback;
    this.feedbackGroup = feedbackGroup;
    this.ivVip = ivVip;
    this.login = login;
    this.loginStatus = loginStatus;
    this.profile = profile;
    this.settings = settings;
    this.settingsGroup = settingsGroup;
    this.userIcon = userIcon;
    this.userName = userName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRightNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout parameters and stays detached, so the
    // caller must add getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRightNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent with attach forced to false, so the returned view is the layout root
    // that bind needs. The manual addView below does the attaching.
    View root = inflater.inflate(R.layout.layout_right_navigation, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRightNavigationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported after the block.
    int id;
    // Success returns from inside the block. The statements after it run only after a break, with
    // id naming the view that was not found.
    missingId: {
      id = R.id.about;
      TextView about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.about_us;
      LinearLayout aboutUs = ViewBindings.findChildViewById(rootView, id);
      if (aboutUs == null) {
        break missingId;
      }

      id = R.id.announcement;
      TextView announcement = ViewBindings.findChildViewById(rootView, id);
      if (announcement == null) {
        break missingId;
      }

      id = R.id.announcement_group;
      LinearLayout announcementGroup = ViewBindings.findChildViewById(rootView, id);
      if (announcementGroup == null) {
        break missingId;
      }

      id = R.id.button_text;
      TextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      id = R.id.feedback;
      TextView feedback = ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.feedback_group;
      LinearLayout feedbackGroup = ViewBindings.findChildViewById(rootView, id);
      if (feedbackGroup == null) {
        break missingId;
      }

      id = R.id.iv_vip;
      ImageView ivVip = ViewBindings.findChildViewById(rootView, id);
      if (ivVip == null) {
        break missingId;
      }

      id = R.id.login;
      // The assignment casts the found view to ShadowLayout, so a view of another class under this
      // id throws ClassCastException here instead of reporting a missing id.
      ShadowLayout login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.login_status;
      TextView loginStatus = ViewBindings.findChildViewById(rootView, id);
      if (loginStatus == null) {
        break missingId;
      }

      id = R.id.profile;
      LinearLayout profile = ViewBindings.findChildViewById(rootView, id);
      if (profile == null) {
        break missingId;
      }

      id = R.id.settings;
      TextView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.settings_group;
      LinearLayout settingsGroup = ViewBindings.findChildViewById(rootView, id);
      if (settingsGroup == null) {
        break missingId;
      }

      id = R.id.user_icon;
      RelativeLayout userIcon = ViewBindings.findChildViewById(rootView, id);
      if (userIcon == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all fifteen lookups succeed.
      return new LayoutRightNavigationBinding((RelativeLayout) rootView, about, aboutUs,
          announcement, announcementGroup, buttonText, feedback, feedbackGroup, ivVip, login,
          loginStatus, profile, settings, settingsGroup, userIcon, userName);
    }
    // Suppose every lookup up to feedback_group succeeds and iv_vip is absent. Then id equals
    // R.id.iv_vip here, no later ids were tried, and the message carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
