/*
 * Gives typed access to the 27 child views of activity_purchase: the back button, title bar, four
 * ShadowLayout fields, four purchase options with their select images, two price rows, and
 * payButton and paypalButton. Callers get an instance only through inflate or bind. inflate builds
 * the tree and delegates to bind, which checks every required id in a fixed order and hands the
 * found views to the private constructor. All fields are final, so one binding always points at
 * the single tree it was built from.
 */
package com.quavalia.spacevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

public final class ActivityPurchaseBinding implements ViewBinding {
  /**
   * The layout's top-level view. getRoot returns it, and bind obtains it by casting the view it
   * was given.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bg;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final RelativeLayout content;

  /**
   * Declared as a plain View, so any widget class under R.id.line satisfies bind.
   */
  @NonNull
  public final View line;

  /**
   * The four ShadowLayout fields are looked up one by one by their numeric suffixes, and nothing
   * in this class ties any of them to a particular option.
   */
  @NonNull
  public final ShadowLayout mShadowLayout1;

  @NonNull
  public final ShadowLayout mShadowLayout2;

  @NonNull
  public final ShadowLayout mShadowLayout3;

  @NonNull
  public final ShadowLayout mShadowLayout4;

  @NonNull
  public final TextView oneMonth;

  @NonNull
  public final RelativeLayout payBlock;

  @NonNull
  public final ShadowLayout payButton;

  @NonNull
  public final ShadowLayout paypalButton;

  /**
   * Only the 6 and 12 suffixes have a price row, while the purchase, select and month TextView
   * fields cover 1, 3, 6 and 12.
   */
  @NonNull
  public final LinearLayout price12;

  @NonNull
  public final LinearLayout price6;

  /**
   * The purchase and select fields come in suffix-matched sets, but nothing in this class links a
   * purchase view to its select image.
   */
  @NonNull
  public final RelativeLayout purchase1;

  @NonNull
  public final RelativeLayout purchase12;

  @NonNull
  public final RelativeLayout purchase3;

  @NonNull
  public final RelativeLayout purchase6;

  @NonNull
  public final ImageView select1;

  @NonNull
  public final ImageView select12;

  @NonNull
  public final ImageView select3;

  @NonNull
  public final ImageView select6;

  @NonNull
  public final TextView sixMonth;

  @NonNull
  public final TextView threeMonth;

  /**
   * Unlike the other bindings here, R.id.title is a RelativeLayout in this layout rather than a
   * nested SimpleTitleBinding. tvTitle is therefore looked up directly from the root as its own
   * field.
   */
  @NonNull
  public final RelativeLayout title;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView twelveMonth;

  /**
   * Parameters follow the lexicographic order of the id names used in bind, which is why price_12
   * comes before price_6. Many share a type, so swapping two of them in the call still compiles
   * but wires the wrong view to a field.
   */
  private ActivityPurchaseBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout bg,
      @NonNull ImageButton btnBack, @NonNull RelativeLayout content, @NonNull View line,
      @NonNull ShadowLayout mShadowLayout1, @NonNull ShadowLayout mShadowLayout2,
      @NonNull ShadowLayout mShadowLayout3, @NonNull ShadowLayout mShadowLayout4,
      @NonNull TextView oneMonth, @NonNull RelativeLayout payBlock,
      @NonNull ShadowLayout payButton, @NonNull ShadowLayout paypalButton,
      @NonNull LinearLayout price12, @NonNull LinearLayout price6,
      @NonNull RelativeLayout purchase1, @NonNull RelativeLayout purchase12,
      @NonNull RelativeLayout purchase3, @NonNull RelativeLayout purchase6,
      @NonNull ImageView select1, @NonNull ImageView select12, @NonNull ImageView select3,
      @NonNull ImageView select6, @NonNull TextView sixMonth, @NonNull TextView threeMonth,
      @NonNull RelativeLayout title, @NonNull TextView tvTitle, @NonNull TextView twelveMonth) {
    this.rootView = rootView;
    this.bg = bg;
    this.btnBack = btnBack;
    this.content = content;
    this.line = line;
    this.mShadowLayout1 = mShadowLayout1;
    this.mShadowLayout2 = mShadowLayout2;
    this.mShadowLayout3 = mShadowLayout3;
    this.mShadowLayout4 = mShadowLayout4;
    this.oneMonth = oneMonth;
    this.payBlock = payBlock;
    this.payButton = payButton;
    this.paypalButton = paypalButton;
    this.price12 = price12;
    this.price6 = price6;
    this.purchase1 = purchase1;
    this.purchase12 = purchase12;
    this.purchase3 = purchase3;
    this.purchase6 = purchase6;
    this.select1 = select1;
    this.select12 = select12;
    this.select3 = select3;
    this.select6 = select6;
    this.sixMonth = sixMonth;
    this.threeMonth = threeMonth;
    this.title = title;
    this.tvTitle = tvTitle;
    this.twelveMonth = twelveMonth;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root is inflated without layout parameters taken from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that inflate returns the layout root itself for bind. When a
    // parent is given, it only lends layout parameters.
    View root = inflater.inflate(R.layout.activity_purchase, parent, false);
    // Attaching needs a non-null parent; attachToParent true with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPurchaseBinding bind(@NonNull View rootView) {
    int id;
    // Each step records the id before its lookup, so a break leaves id naming the first view that
    // is absent.
    missingId: {
      id = R.id.bg;
      // findChildViewById searches the root's descendants and returns null when no view has the
      // id. The result is assigned to the field's type without a check, so a view of another class
      // under the same id fails with ClassCastException.
      RelativeLayout bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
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

      id = R.id.one_month;
      TextView oneMonth = ViewBindings.findChildViewById(rootView, id);
      if (oneMonth == null) {
        break missingId;
      }

      id = R.id.pay_block;
      RelativeLayout payBlock = ViewBindings.findChildViewById(rootView, id);
      if (payBlock == null) {
        break missingId;
      }

      id = R.id.pay_button;
      ShadowLayout payButton = ViewBindings.findChildViewById(rootView, id);
      if (payButton == null) {
        break missingId;
      }

      id = R.id.paypal_button;
      ShadowLayout paypalButton = ViewBindings.findChildViewById(rootView, id);
      if (paypalButton == null) {
        break missingId;
      }

      id = R.id.price_12;
      LinearLayout price12 = ViewBindings.findChildViewById(rootView, id);
      if (price12 == null) {
        break missingId;
      }

      id = R.id.price_6;
      LinearLayout price6 = ViewBindings.findChildViewById(rootView, id);
      if (price6 == null) {
        break missingId;
      }

      id = R.id.purchase_1;
      RelativeLayout purchase1 = ViewBindings.findChildViewById(rootView, id);
      if (purchase1 == null) {
        break missingId;
      }

      id = R.id.purchase_12;
      RelativeLayout purchase12 = ViewBindings.findChildViewById(rootView, id);
      if (purchase12 == null) {
        break missingId;
      }

      id = R.id.purchase_3;
      RelativeLayout purchase3 = ViewBindings.findChildViewById(rootView, id);
      if (purchase3 == null) {
        break missingId;
      }

      id = R.id.purchase_6;
      RelativeLayout purchase6 = ViewBindings.findChildViewById(rootView, id);
      if (purchase6 == null) {
        break missingId;
      }

      id = R.id.select_1;
      ImageView select1 = ViewBindings.findChildViewById(rootView, id);
      if (select1 == null) {
        break missingId;
      }

      id = R.id.select_12;
      ImageView select12 = ViewBindings.findChildViewById(rootView, id);
      if (select12 == null) {
        break missingId;
      }

      id = R.id.select_3;
      ImageView select3 = ViewBindings.findChildViewById(rootView, id);
      if (select3 == null) {
        break missingId;
      }

      id = R.id.select_6;
      ImageView select6 = ViewBindings.findChildViewById(rootView, id);
      if (select6 == null) {
        break missingId;
      }

      id = R.id.six_month;
      TextView sixMonth = ViewBindings.findChildViewById(rootView, id);
      if (sixMonth == null) {
        break missingId;
      }

      id = R.id.three_month;
      TextView threeMonth = ViewBindings.findChildViewById(rootView, id);
      if (threeMonth == null) {
        break missingId;
      }

      id = R.id.title;
      RelativeLayout title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.twelve_month;
      TextView twelveMonth = ViewBindings.findChildViewById(rootView, id);
      if (twelveMonth == null) {
        break missingId;
      }

      // Reached only when all 27 lookups succeeded. The cast assumes the inflated root is a
      // RelativeLayout.
      return new ActivityPurchaseBinding((RelativeLayout) rootView, bg, btnBack, content, line,
          mShadowLayout1, mShadowLayout2, mShadowLayout3, mShadowLayout4, oneMonth, payBlock,
          payButton, paypalButton, price12, price6, purchase1, purchase12, purchase3, purchase6,
          select1, select12, select3, select6, sixMonth, threeMonth, title, tvTitle, twelveMonth);
    }
    // For example, if every view up to pay_block is found but pay_button is absent, id holds
    // R.id.pay_button and the message ends with its full resource name of the form
    // package:id/pay_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
