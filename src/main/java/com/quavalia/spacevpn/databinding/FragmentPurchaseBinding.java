/*
 * Holds typed references to the views of the fragment_purchase layout, so callers can reach them
 * as fields instead of looking each one up by id. An instance comes from bind, either called
 * directly on an already inflated view or reached through inflate, which inflates the layout and
 * then hands its root to bind. bind looks up each required id in a fixed order and builds the
 * object only when all of them are present; otherwise it throws, naming the first id it could not
 * find. Every field is final and set once in the private constructor, so one binding always
 * describes the same view tree, whose root getRoot returns.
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

import com.airbnb.lottie.LottieAnimationView;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.view.ScaleAnimRelativeLayout;
import com.lihang.ShadowLayout;

public final class FragmentPurchaseBinding implements ViewBinding {
  /**
   * The root of the bound tree is not looked up by id but cast from the view passed to bind, so
   * the layout's top-level element must be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field below is filled from the view with the matching id under the root. Each one
   * is non-null once the binding exists, because bind refuses to construct it if any lookup fails.
   */
  @NonNull
  public final LottieAnimationView anim;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final LinearLayout firstRow;

  @NonNull
  public final LinearLayout hint1;

  @NonNull
  public final LinearLayout hint2;

  @NonNull
  public final LinearLayout hint3;

  @NonNull
  public final LinearLayout hint4;

  @NonNull
  public final LinearLayout hint5;

  /**
   * The four price containers, like the other suffixed groups, are declared and looked up in
   * string order of their ids, so 30 and 365 come before 7 and 90 rather than following numeric
   * order.
   */
  @NonNull
  public final LinearLayout llPrice30;

  @NonNull
  public final LinearLayout llPrice365;

  @NonNull
  public final LinearLayout llPrice7;

  @NonNull
  public final LinearLayout llPrice90;

  @NonNull
  public final ShadowLayout mShadowLayout1;

  @NonNull
  public final ShadowLayout mShadowLayout2;

  @NonNull
  public final ShadowLayout mShadowLayout3;

  @NonNull
  public final ShadowLayout mShadowLayout4;

  @NonNull
  public final TextView originPrice;

  @NonNull
  public final LinearLayout originPriceGroup;

  /**
   * Declared as ScaleAnimRelativeLayout, so the view with id pay_button must be that class or a
   * subclass. A plain RelativeLayout there would fail with a ClassCastException inside bind rather
   * than with the missing-view exception.
   */
  @NonNull
  public final ScaleAnimRelativeLayout payButton;

  @NonNull
  public final TextView paymentHint1;

  @NonNull
  public final TextView paymentHint2;

  /**
   * The numbered groups purchase, select and mShadowLayout run from 1 to 4, while the price,
   * discount, device and days groups use the suffixes 7, 30, 90 and 365; nothing in this class
   * ties a numbered view to a suffixed one.
   */
  @NonNull
  public final RelativeLayout purchase1;

  @NonNull
  public final RelativeLayout purchase2;

  @NonNull
  public final RelativeLayout purchase3;

  @NonNull
  public final RelativeLayout purchase4;

  @NonNull
  public final RelativeLayout rlOrderGroup;

  @NonNull
  public final ImageView select1;

  @NonNull
  public final ImageView select2;

  @NonNull
  public final ImageView select3;

  @NonNull
  public final ImageView select4;

  @NonNull
  public final RelativeLayout topBg;

  @NonNull
  public final TextView tv30Days;

  @NonNull
  public final TextView tv365Days;

  @NonNull
  public final TextView tv7Days;

  @NonNull
  public final TextView tv90Days;

  @NonNull
  public final TextView tvDevice30;

  @NonNull
  public final TextView tvDevice365;

  @NonNull
  public final TextView tvDevice7;

  @NonNull
  public final TextView tvDevice90;

  @NonNull
  public final TextView tvDiscount30;

  @NonNull
  public final TextView tvDiscount365;

  @NonNull
  public final TextView tvDiscount7;

  @NonNull
  public final TextView tvDiscount90;

  @NonNull
  public final TextView tvPrice30;

  @NonNull
  public final TextView tvPrice365;

  @NonNull
  public final TextView tvPrice7;

  @NonNull
  public final TextView tvPrice90;

  /**
   * Only bind calls this, after every lookup has succeeded. Many parameters share a type, so the
   * argument order in bind must match this parameter order exactly; swapping two TextView
   * arguments would still compile but would attach each field to the other's view.
   */
  private FragmentPurchaseBinding(@NonNull RelativeLayout rootView,
      @NonNull LottieAnimationView anim, @NonNull TextView btnNext,
      @NonNull RelativeLayout content, @NonNull LinearLayout firstRow,
      @NonNull LinearLayout hint1, @NonNull LinearLayout hint2, @NonNull LinearLayout hint3,
      @NonNull LinearLayout hint4, @NonNull LinearLayout hint5, @NonNull LinearLayout llPrice30,
      @NonNull LinearLayout llPrice365, @NonNull LinearLayout llPrice7,
      @NonNull LinearLayout llPrice90, @NonNull ShadowLayout mShadowLayout1,
      @NonNull ShadowLayout mShadowLayout2, @NonNull ShadowLayout mShadowLayout3,
      @NonNull ShadowLayout mShadowLayout4, @NonNull TextView originPrice,
      @NonNull LinearLayout originPriceGroup, @NonNull ScaleAnimRelativeLayout payButton,
      @NonNull TextView paymentHint1, @NonNull TextView paymentHint2,
      @NonNull RelativeLayout purchase1, @NonNull RelativeLayout purchase2,
      @NonNull RelativeLayout purchase3, @NonNull RelativeLayout purchase4,
      @NonNull RelativeLayout rlOrderGroup, @NonNull ImageView select1, @NonNull ImageView select2,
      @NonNull ImageView select3, @NonNull ImageView select4, @NonNull RelativeLayout topBg,
      @NonNull TextView tv30Days, @NonNull TextView tv365Days, @NonNull TextView tv7Days,
      @NonNull TextView tv90Days, @NonNull TextView tvDevice30, @NonNull TextView tvDevice365,
      @NonNull TextView tvDevice7, @NonNull TextView tvDevice90, @NonNull TextView tvDiscount30,
      @NonNull TextView tvDiscount365, @NonNull TextView tvDiscount7, @NonNull TextView tvDiscount90,
      @NonNull TextView tvPrice30, @NonNull TextView tvPrice365, @NonNull TextView tvPrice7,
      @NonNull TextView tvPrice90) {
    this.rootView = rootView;
    this.anim = anim;
    this.btnNext = btnNext;
    this.content = content;
    this.firstRow = firstRow;
    this.hint1 = hint1;
    this.hint2 = hint2;
    this.hint3 = hint3;
    this.hint4 = hint4;
    this.hint5 = hint5;
    this.llPrice30 = llPrice30;
    this.llPrice365 = llPrice365;
    this.llPrice7 = llPrice7;
    this.llPrice90 = llPrice90;
    this.mShadowLayout1 = mShadowLayout1;
    this.mShadowLayout2 = mShadowLayout2;
    this.mShadowLayout3 = mShadowLayout3;
    this.mShadowLayout4 = mShadowLayout4;
    this.originPrice = originPrice;
    this.originPriceGroup = originPriceGroup;
    this.payButton = payButton;
    this.paymentHint1 = paymentHint1;
    this.paymentHint2 = paymentHint2;
    this.purchase1 = purchase1;
    this.purchase2 = purchase2;
    this.purchase3 = purchase3;
    this.purchase4 = purchase4;
    this.rlOrderGroup = rlOrderGroup;
    this.select1 = select1;
    this.select2 = select2;
    this.select3 = select3;
    this.select4 = select4;
    this.topBg = topBg;
    this.tv30Days = tv30Days;
    this.tv365Days = tv365Days;
    this.tv7Days = tv7Days;
    this.tv90Days = tv90Days;
    this.tvDevice30 = tvDevice30;
    this.tvDevice365 = tvDevice365;
    this.tvDevice7 = tvDevice7;
    this.tvDevice90 = tvDevice90;
    this.tvDiscount30 = tvDiscount30;
    this.tvDiscount365 = tvDiscount365;
    this.tvDiscount7 = tvDiscount7;
    this.tvDiscount90 = tvDiscount90;
    this.tvPrice30 = tvPrice30;
    this.tvPrice365 = tvPrice365;
    this.tvPrice7 = tvPrice7;
    this.tvPrice90 = tvPrice90;
  }

  /**
   * Narrows ViewBinding's View return type to RelativeLayout, which holds because bind cast the
   * root to RelativeLayout before storing it.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. With no container, the inflater cannot build
   * layout params for the root, so the layout_ attributes on the root element are not applied.
   */
  @NonNull
  public static FragmentPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent, the addView
   * call throws a NullPointerException.
   */
  @NonNull
  public static FragmentPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here even when attaching, so the inflater uses parent only to build the
    // root's layout params. Attaching is done separately below, which keeps the inflated root,
    // rather than parent, as the view handed to bind.
    View root = inflater.inflate(R.layout.fragment_purchase, parent, false);
    if (attachToParent) {
      // Appends the root as the last child of parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each required id under rootView in a fixed order and returns a binding only when all
   * of them exist. It stops at the first absent id, so when several views are missing only the
   * earliest in this order is reported; for example, if both ll_price_7 and ll_price_90 are
   * absent, the message names ll_price_7.
   */
  @NonNull
  public static FragmentPurchaseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The labeled block gives one exit for every failed lookup. A break skips the return at the
    // end of the block and falls through to the exception code after it, so that code runs only
    // when some view was not found.
    missingId: {
      id = R.id.anim;
      // findChildViewById returns null when no view with this id is found under rootView, which is
      // the case each following check handles. The result is cast to the declared local type, so a
      // view of another class throws ClassCastException here instead of taking the missing-view
      // path.
      LottieAnimationView anim = ViewBindings.findChildViewById(rootView, id);
      if (anim == null) {
        break missingId;
      }

      id = R.id.btn_next;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.first_row;
      LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      id = R.id.hint1;
      LinearLayout hint1 = ViewBindings.findChildViewById(rootView, id);
      if (hint1 == null) {
        break missingId;
      }

      id = R.id.hint2;
      LinearLayout hint2 = ViewBindings.findChildViewById(rootView, id);
      if (hint2 == null) {
        break missingId;
      }

      id = R.id.hint3;
      LinearLayout hint3 = ViewBindings.findChildViewById(rootView, id);
      if (hint3 == null) {
        break missingId;
      }

      id = R.id.hint4;
      LinearLayout hint4 = ViewBindings.findChildViewById(rootView, id);
      if (hint4 == null) {
        break missingId;
      }

      id = R.id.hint5;
      LinearLayout hint5 = ViewBindings.findChildViewById(rootView, id);
      if (hint5 == null) {
        break missingId;
      }

      id = R.id.ll_price_30;
      LinearLayout llPrice30 = ViewBindings.findChildViewById(rootView, id);
      if (llPrice30 == null) {
        break missingId;
      }

      id = R.id.ll_price_365;
      LinearLayout llPrice365 = ViewBindings.findChildViewById(rootView, id);
      if (llPrice365 == null) {
        break missingId;
      }

      id = R.id.ll_price_7;
      LinearLayout llPrice7 = ViewBindings.findChildViewById(rootView, id);
      if (llPrice7 == null) {
        break missingId;
      }

      id = R.id.ll_price_90;
      LinearLayout llPrice90 = ViewBindings.findChildViewById(rootView, id);
      if (llPrice90 == null) {
        break missingId;
      }

      id = R.id.mShadowLayout1;
      ShadowLayout mShadowLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (mShadowLayout1 == null) {
        break missingId;
      }

      id = R.id.mShadowLayout2;
      ShadowLayout mShadowLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (mShadowLayout2 == null) {
        break missingId;
      }

      id = R.id.mShadowLayout3;
      ShadowLayout mShadowLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (mShadowLayout3 == null) {
        break missingId;
      }

      id = R.id.mShadowLayout4;
      ShadowLayout mShadowLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (mShadowLayout4 == null) {
        break missingId;
      }

      id = R.id.origin_price;
      TextView originPrice = ViewBindings.findChildViewById(rootView, id);
      if (originPrice == null) {
        break missingId;
      }

      id = R.id.origin_price_group;
      LinearLayout originPriceGroup = ViewBindings.findChildViewById(rootView, id);
      if (originPriceGroup == null) {
        break missingId;
      }

      id = R.id.pay_button;
      ScaleAnimRelativeLayout payButton = ViewBindings.findChildViewById(rootView, id);
      if (payButton == null) {
        break missingId;
      }

      id = R.id.payment_hint1;
      TextView paymentHint1 = ViewBindings.findChildViewById(rootView, id);
      if (paymentHint1 == null) {
        break missingId;
      }

      id = R.id.payment_hint2;
      TextView paymentHint2 = ViewBindings.findChildViewById(rootView, id);
      if (paymentHint2 == null) {
        break missingId;
      }

      id = R.id.purchase_1;
      RelativeLayout purchase1 = ViewBindings.findChildViewById(rootView, id);
      if (purchase1 == null) {
        break missingId;
      }

      id = R.id.purchase_2;
      RelativeLayout purchase2 = ViewBindings.findChildViewById(rootView, id);
      if (purchase2 == null) {
        break missingId;
      }

      id = R.id.purchase_3;
      RelativeLayout purchase3 = ViewBindings.findChildViewById(rootView, id);
      if (purchase3 == null) {
        break missingId;
      }

      id = R.id.purchase_4;
      RelativeLayout purchase4 = ViewBindings.findChildViewById(rootView, id);
      if (purchase4 == null) {
        break missingId;
      }

      id = R.id.rl_order_group;
      RelativeLayout rlOrderGroup = ViewBindings.findChildViewById(rootView, id);
      if (rlOrderGroup == null) {
        break missingId;
      }

      id = R.id.select_1;
      ImageView select1 = ViewBindings.findChildViewById(rootView, id);
      if (select1 == null) {
        break missingId;
      }

      id = R.id.select_2;
      ImageView select2 = ViewBindings.findChildViewById(rootView, id);
      if (select2 == null) {
        break missingId;
      }

      id = R.id.select_3;
      ImageView select3 = ViewBindings.findChildViewById(rootView, id);
      if (select3 == null) {
        break missingId;
      }

      id = R.id.select_4;
      ImageView select4 = ViewBindings.findChildViewById(rootView, id);
      if (select4 == null) {
        break missingId;
      }

      id = R.id.top_bg;
      RelativeLayout topBg = ViewBindings.findChildViewById(rootView, id);
      if (topBg == null) {
        break missingId;
      }

      id = R.id.tv_30_days;
      TextView tv30Days = ViewBindings.findChildViewById(rootView, id);
      if (tv30Days == null) {
        break missingId;
      }

      id = R.id.tv_365_days;
      TextView tv365Days = ViewBindings.findChildViewById(rootView, id);
      if (tv365Days == null) {
        break missingId;
      }

      id = R.id.tv_7_days;
      TextView tv7Days = ViewBindings.findChildViewById(rootView, id);
      if (tv7Days == null) {
        break missingId;
      }

      id = R.id.tv_90_days;
      TextView tv90Days = ViewBindings.findChildViewById(rootView, id);
      if (tv90Days == null) {
        break missingId;
      }

      id = R.id.tv_device_30;
      TextView tvDevice30 = ViewBindings.findChildViewById(rootView, id);
      if (tvDevice30 == null) {
        break missingId;
      }

      id = R.id.tv_device_365;
      TextView tvDevice365 = ViewBindings.findChildViewById(rootView, id);
      if (tvDevice365 == null) {
        break missingId;
      }

      id = R.id.tv_device_7;
      TextView tvDevice7 = ViewBindings.findChildViewById(rootView, id);
      if (tvDevice7 == null) {
        break missingId;
      }

      id = R.id.tv_device_90;
      TextView tvDevice90 = ViewBindings.findChildViewById(rootView, id);
      if (tvDevice90 == null) {
        break missingId;
      }

      id = R.id.tv_discount_30;
      TextView tvDiscount30 = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount30 == null) {
        break missingId;
      }

      id = R.id.tv_discount_365;
      TextView tvDiscount365 = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount365 == null) {
        break missingId;
      }

      id = R.id.tv_discount_7;
      TextView tvDiscount7 = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount7 == null) {
        break missingId;
      }

      id = R.id.tv_discount_90;
      TextView tvDiscount90 = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount90 == null) {
        break missingId;
      }

      id = R.id.tv_price_30;
      TextView tvPrice30 = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice30 == null) {
        break missingId;
      }

      id = R.id.tv_price_365;
      TextView tvPrice365 = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice365 == null) {
        break missingId;
      }

      id = R.id.tv_price_7;
      TextView tvPrice7 = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice7 == null) {
        break missingId;
      }

      id = R.id.tv_price_90;
      TextView tvPrice90 = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice90 == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up, so if rootView is not a RelativeLayout this
      // throws ClassCastException after all the child lookups have already succeeded.
      return new FragmentPurchaseBinding((RelativeLayout) rootView, anim, btnNext, content,
          firstRow, hint1, hint2, hint3, hint4, hint5, llPrice30, llPrice365, llPrice7, llPrice90,
          mShadowLayout1, mShadowLayout2, mShadowLayout3, mShadowLayout4, originPrice,
          originPriceGroup, payButton, paymentHint1, paymentHint2, purchase1, purchase2, purchase3,
          purchase4, rlOrderGroup, select1, select2, select3, select4, topBg, tv30Days, tv365Days,
          tv7Days, tv90Days, tvDevice30, tvDevice365, tvDevice7, tvDevice90, tvDiscount30,
          tvDiscount365, tvDiscount7, tvDiscount90, tvPrice30, tvPrice365, tvPrice7, tvPrice90);
    }
    // id still holds the value assigned just before the failed lookup. getResourceName turns it
    // into the full package:type/entry form, for example com.quavalia.spacevpn:id/btn_next when
    // that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so it passes straight out of bind and out of both inflate
    // methods to their caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
