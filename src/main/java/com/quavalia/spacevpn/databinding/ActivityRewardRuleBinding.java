/*
 * Gives typed access to the views of activity_reward_rule: an AdView, text views for the button,
 * content, condition and points, the exchange layout, a gift image, a loading indicator with its
 * base, the point group, the watch_ad layout and the nested title bar. Construction runs from
 * inflate to bind to the private constructor. bind checks twelve ids in lexicographic order and
 * throws on the first one missing. The fields are final, so a binding reflects one inflated tree
 * for its whole life.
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

import com.google.android.gms.ads.AdView;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.view.ScaleAnimRelativeLayout;
import com.wang.avi.AVLoadingIndicatorView;

public final class ActivityRewardRuleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final TextView buttonText;

  @NonNull
  public final TextView content;

  /**
   * ScaleAnimRelativeLayout is a view class from this app's view package. bind requires that the
   * view under R.id.exchange is of that class.
   */
  @NonNull
  public final ScaleAnimRelativeLayout exchange;

  @NonNull
  public final ImageView ivGift;

  /**
   * Like AdView, this external library type must match the class of the view found under its id,
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AVLoadingIndicatorView loading;

  @NonNull
  public final RelativeLayout loadingBase;

  @NonNull
  public final LinearLayout pointGroup;

  @NonNull
  public final TextView points;

  /**
   * Held as a nested SimpleTitleBinding built from the included title view, not as the view
   * itself.
   */
  @NonNull
  public final SimpleTitleBinding title;

  @NonNull
  public final TextView tvCondition;

  @NonNull
  public final RelativeLayout watchAd;

  private ActivityRewardRuleBinding(@NonNull RelativeLayout rootView, @NonNull AdView adView,
      @NonNull TextView buttonText, @NonNull TextView content,
      @NonNull ScaleAnimRelativeLayout exchange, @NonNull ImageView ivGift,
      @NonNull AVLoadingIndicatorView loading, @NonNull RelativeLayout loadingBase,
      @NonNull LinearLayout pointGroup, @NonNull TextView points, @NonNull SimpleTitleBinding title,
      @NonNull TextView tvCondition, @NonNull RelativeLayout watchAd) {
    this.rootView = rootView;
    this.adView = adView;
    this.buttonText = buttonText;
    this.content = content;
    this.exchange = exchange;
    this.ivGift = ivGift;
    this.loading = loading;
    this.loadingBase = loadingBase;
    this.pointGroup = pointGroup;
    this.points = points;
    this.title = title;
    this.tvCondition = tvCondition;
    this.watchAd = watchAd;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRewardRuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRewardRuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the value passed to bind. Attaching, when
    // requested, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_reward_rule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRewardRuleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.button_text;
      TextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      // R.id.content is a TextView in this layout but a RelativeLayout in activity_purchase, and
      // each binding casts it to its own layout's type.
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.exchange;
      ScaleAnimRelativeLayout exchange = ViewBindings.findChildViewById(rootView, id);
      if (exchange == null) {
        break missingId;
      }

      id = R.id.iv_gift;
      ImageView ivGift = ViewBindings.findChildViewById(rootView, id);
      if (ivGift == null) {
        break missingId;
      }

      id = R.id.loading;
      AVLoadingIndicatorView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // loading and loading_base are separate ids, each required on its own, so finding one does
      // not satisfy the other.
      id = R.id.loading_base;
      RelativeLayout loadingBase = ViewBindings.findChildViewById(rootView, id);
      if (loadingBase == null) {
        break missingId;
      }

      id = R.id.point_group;
      LinearLayout pointGroup = ViewBindings.findChildViewById(rootView, id);
      if (pointGroup == null) {
        break missingId;
      }

      id = R.id.points;
      TextView points = ViewBindings.findChildViewById(rootView, id);
      if (points == null) {
        break missingId;
      }

      id = R.id.title;
      View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      // Bound right after the lookup, so SimpleTitleBinding.bind runs before tv_condition and
      // watch_ad are checked.
      SimpleTitleBinding binding_title = SimpleTitleBinding.bind(title);

      id = R.id.tv_condition;
      TextView tvCondition = ViewBindings.findChildViewById(rootView, id);
      if (tvCondition == null) {
        break missingId;
      }

      id = R.id.watch_ad;
      RelativeLayout watchAd = ViewBindings.findChildViewById(rootView, id);
      if (watchAd == null) {
        break missingId;
      }

      // Reached only after all twelve lookups returned non-null views. The root cast requires a
      // RelativeLayout.
      return new ActivityRewardRuleBinding((RelativeLayout) rootView, adView, buttonText, content,
          exchange, ivGift, loading, loadingBase, pointGroup, points, binding_title, tvCondition,
          watchAd);
    }
    // If every view through points is found but title is absent, id is R.id.title and the message
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
