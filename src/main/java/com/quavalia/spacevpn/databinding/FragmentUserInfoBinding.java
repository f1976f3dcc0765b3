/*
 * Holds typed references to the views of the user-info screen so callers can reach each one
 * without doing their own lookups. The inflate overloads build the view tree from
 * R.layout.fragment_user_info and pass its root to bind. bind finds all twenty-six child views by
 * id in a fixed order and only then calls the private constructor. A binding either carries every
 * view or is never created, because the first absent id makes bind throw. The root and all fields
 * are final, so an instance stays tied to the one tree it was built from.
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
import com.quavalia.spacevpn.view.ScaleAnimRelativeLayout;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Instances come only from bind, directly or through inflate, so every public field refers to a
 * view already found under the root.
 */
public final class FragmentUserInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView about;

  @NonNull
  public final LinearLayout aboutUs;

  @NonNull
  public final LinearLayout accountGroup;

  @NonNull
  public final TextView announcement;

  @NonNull
  public final LinearLayout announcementGroup;

  @NonNull
  public final TextView buttonText;

  @NonNull
  public final RelativeLayout cardGroup;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final LinearLayout dateGroup;

  @NonNull
  public final TextView feedback;

  @NonNull
  public final LinearLayout feedbackGroup;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final AVLoadingIndicatorView loading;

  @NonNull
  public final RelativeLayout loadingBase;

  /**
   * The field is typed as ScaleAnimRelativeLayout, so the layout must declare that class for this
   * id; otherwise the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final ScaleAnimRelativeLayout login;

  @NonNull
  public final TextView settings;

  @NonNull
  public final LinearLayout settingsGroup;

  @NonNull
  public final TextView share;

  @NonNull
  public final LinearLayout shareGroup;

  @NonNull
  public final RelativeLayout signOut;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvSignOut;

  @NonNull
  public final TextView tvTourist;

  @NonNull
  public final RelativeLayout userIcon;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView vipDate;

  /**
   * Only stores the arguments and runs no checks, so the non-null fields rely on bind having
   * tested each view first.
   */
  private FragmentUserInfoBinding(@NonNull RelativeLayout rootView, @NonNull TextView about,
      @NonNull LinearLayout aboutUs, @NonNull LinearLayout accountGroup,
      @NonNull TextView announcement, @NonNull LinearLayout announcementGroup,
      @NonNull TextView buttonText, @NonNull RelativeLayout cardGroup, @NonNull LinearLayout content,
      @NonNull LinearLayout dateGroup, @NonNull TextView feedback,
      @NonNull LinearLayout feedbackGroup, @NonNull ImageView ivVip,
      @NonNull AVLoadingIndicatorView loading, @NonNull RelativeLayout loadingBase,
      @NonNull ScaleAnimRelativeLayout login, @NonNull TextView settings,
      @NonNull LinearLayout settingsGroup, @NonNull TextView share, @NonNull LinearLayout shareGroup,
      @NonNull RelativeLayout signOut, @NonNull TextView tvAccount, @NonNull TextView tvSignOut,
      @NonNull TextView tvTourist, @NonNull RelativeLayout userIcon, @NonNull TextView userName,
      @NonNull TextView vipDate) {
    this.rootView = rootView;
    this.about = about;
    this.aboutUs = aboutUs;
    this.accountGroup = accountGroup;
    this.announcement = announcement;
    this.announcementGroup = announcementGroup;
    this.buttonText = buttonText;
    this.cardGroup = cardGroup;
    this.content = content;
    this.dateGroup = dateGroup;
    this.feedback = feedback;
    this.feedbackGroup = feedbackGroup;
    this.ivVip = ivVip;
    this.loading = loading;
    this.loadingBase = loadingBase;
    this.login = login;
    this.settings = settings;
    this.settingsGroup = settingsGroup;
    this.share = share;
    this.shareGroup = shareGroup;
    this.signOut = signOut;
    this.tvAccount = tvAccount;
    this.tvSignOut = tvSignOut;
    this.tvTourist = tvTourist;
    this.userIcon = userIcon;
    this.userName = userName;
    this.vipDate = vipDate;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the object passed to bind, cast to RelativeLayout, and every call yields that same
    // instance.
    return rootView;
  }

  @NonNull
  public static FragmentUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere. The caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout parameters that
    // match the parent's type without adding the view yet. Attaching is then done by hand below,
    // so bind always receives the layout root rather than the parent that inflate returns when it
    // attaches.
    View root = inflater.inflate(R.layout.fragment_user_info, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // bind runs after attaching, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentUserInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported after the block.
    int id;
    // The labeled block is the single exit for failures: any null lookup breaks out to the error
    // path below, while success returns from inside. Code after the block therefore runs only when
    // a view is absent.
    missingId: {
      id = R.id.about;
      // findChildViewById searches the root's descendants, not the root itself. The result is cast
      // to the declared type here, so a view with the right id but another class throws
      // ClassCastException instead of taking the missing-id path.
      TextView about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.about_us;
      LinearLayout aboutUs = ViewBindings.findChildViewById(rootView, id);
      if (aboutUs == null) {
        break missingId;
      }

      id = R.id.account_group;
      LinearLayout accountGroup = ViewBindings.findChildViewById(rootView, id);
      if (accountGroup == null) {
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

      id = R.id.card_group;
      RelativeLayout cardGroup = ViewBindings.findChildViewById(rootView, id);
      if (cardGroup == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.date_group;
      LinearLayout dateGroup = ViewBindings.findChildViewById(rootView, id);
      if (dateGroup == null) {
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

      id = R.id.login;
      ScaleAnimRelativeLayout login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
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

      id = R.id.share;
      TextView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.share_group;
      LinearLayout shareGroup = ViewBindings.findChildViewById(rootView, id);
      if (shareGroup == null) {
        break missingId;
      }

      id = R.id.sign_out;
      RelativeLayout signOut = ViewBindings.findChildViewById(rootView, id);
      if (signOut == null) {
        break missingId;
      }

      id = R.id.tv_account;
      TextView tvAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAccount == null) {
        break missingId;
      }

      id = R.id.tv_sign_out;
      TextView tvSignOut = ViewBindings.findChildViewById(rootView, id);
      if (tvSignOut == null) {
        break missingId;
      }

      id = R.id.tv_tourist;
      TextView tvTourist = ViewBindings.findChildViewById(rootView, id);
      if (tvTourist == null) {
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

      id = R.id.vip_date;
      TextView vipDate = ViewBindings.findChildViewById(rootView, id);
      if (vipDate == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a RelativeLayout. It runs only after all
      // twenty-six lookups succeed, so a wrong root type shows up as a ClassCastException, not as
      // a missing id.
      return new FragmentUserInfoBinding((RelativeLayout) rootView, about, aboutUs, accountGroup,
          announcement, announcementGroup, buttonText, cardGroup, content, dateGroup, feedback,
          feedbackGroup, ivVip, loading, loadingBase, login, settings, settingsGroup, share,
          shareGroup, signOut, tvAccount, tvSignOut, tvTourist, userIcon, userName, vipDate);
    }
    // id still holds the last id tried, which is the one that came back null. For example, if
    // about and about_us are found but account_group is absent, the break comes right after id was
    // set to R.id.account_group, and getResourceName turns that into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException carrying that name, so callers see which
    // id the layout lacks rather than hitting a later null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
