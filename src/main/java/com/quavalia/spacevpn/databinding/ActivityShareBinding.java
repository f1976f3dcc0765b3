/*
 * Binds the share screen's layout, with its rows, dividers, three step cards, share buttons and
 * invitation texts, to typed fields. inflate loads activity_share and passes its root to bind,
 * which resolves thirty-one child ids in a fixed sequence, wraps the included title in a
 * SimpleTitleBinding, and calls the private constructor only once every lookup has found a view.
 * The first failed lookup ends the sequence and is reported by its resource name in a
 * NullPointerException, so a returned binding holds no null field. Field types follow the layout's
 * view classes, including the app's ScaleAnimRelativeLayout and the external ShadowLayout, so a
 * view of another class fails at its lookup's assignment.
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
import com.lihang.ShadowLayout;

/**
 * Implementing ViewBinding lets the object be handled through that interface, whose method getRoot
 * returns the layout root.
 */
public final class ActivityShareBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView buttonText;

  /**
   * divider, divider2, downDivider, downDivider2 and upDivider are typed as plain View, so only
   * View methods are available on them without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final View downDivider;

  @NonNull
  public final View downDivider2;

  @NonNull
  public final RelativeLayout firstRow;

  @NonNull
  public final LinearLayout llInviteInfo;

  /**
   * qrcodeBtn and shareLinkBtn have the app's ScaleAnimRelativeLayout type, so its own methods can
   * be called on them without casting.
   */
  @NonNull
  public final ScaleAnimRelativeLayout qrcodeBtn;

  @NonNull
  public final RelativeLayout rewardsInfo;

  @NonNull
  public final RelativeLayout secondRow;

  @NonNull
  public final LinearLayout shareBtnGroup;

  @NonNull
  public final ScaleAnimRelativeLayout shareLinkBtn;

  /**
   * step1 to step3 are ShadowLayout views from the com.lihang library; their content TextViews and
   * icon ImageViews are separate fields found by separate lookups.
   */
  @NonNull
  public final ShadowLayout step1;

  @NonNull
  public final TextView step1Content;

  @NonNull
  public final ImageView step1Icon;

  @NonNull
  public final ShadowLayout step2;

  @NonNull
  public final TextView step2Content;

  @NonNull
  public final ImageView step2Icon;

  @NonNull
  public final ShadowLayout step3;

  @NonNull
  public final TextView step3Content;

  @NonNull
  public final ImageView step3Icon;

  @NonNull
  public final LinearLayout stepGroup;

  @NonNull
  public final RelativeLayout stepNum1;

  @NonNull
  public final RelativeLayout stepNum2;

  @NonNull
  public final RelativeLayout stepNum3;

  @NonNull
  public final RelativeLayout thirdRow;

  /**
   * Holds the nested binding for the included title layout, not the raw view.
   */
  @NonNull
  public final SimpleTitleBinding title;

  @NonNull
  public final TextView tvInvitationCode;

  @NonNull
  public final TextView tvQrcode;

  @NonNull
  public final TextView tvRewarded;

  @NonNull
  public final View upDivider;

  /**
   * Argument order must match both the assignments below and the call in bind; many neighbours
   * share a type, such as the five View dividers or the step TextViews, so a swapped pair would
   * still compile and bind the wrong view.
   */
  private ActivityShareBinding(@NonNull RelativeLayout rootView, @NonNull TextView buttonText,
      @NonNull View divider, @NonNull View divider2, @NonNull View downDivider,
      @NonNull View downDivider2, @NonNull RelativeLayout firstRow,
      @NonNull LinearLayout llInviteInfo, @NonNull ScaleAnimRelativeLayout qrcodeBtn,
      @NonNull RelativeLayout rewardsInfo, @NonNull RelativeLayout secondRow,
      @NonNull LinearLayout shareBtnGroup, @NonNull ScaleAnimRelativeLayout shareLinkBtn,
      @NonNull ShadowLayout step1, @NonNull TextView step1Content, @NonNull ImageView step1Icon,
      @NonNull ShadowLayout step2, @NonNull TextView step2Content, @NonNull ImageView step2Icon,
      @NonNull ShadowLayout step3, @NonNull TextView step3Content, @NonNull ImageView step3Icon,
      @NonNull LinearLayout stepGroup, @NonNull RelativeLayout stepNum1,
      @NonNull RelativeLayout stepNum2, @NonNull RelativeLayout stepNum3,
      @NonNull RelativeLayout thirdRow, @NonNull SimpleTitleBinding title,
      @NonNull TextView tvInvitationCode, @NonNull TextView tvQrcode, @NonNull TextView tvRewarded,
      @NonNull View upDivider) {
    // Each final field is assigned exactly once here, as the final modifier requires.
    this.rootView = rootView;
    this.buttonText = buttonText;
    this.divider = divider;
    this.divider2 = divider2;
    this.downDivider = downDivider;
    this.downDivider2 = downDivider2;
    this.firstRow = firstRow;
    this.llInviteInfo = llInviteInfo;
    this.qrcodeBtn = qrcodeBtn;
    this.rewardsInfo = rewardsInfo;
    this.secondRow = secondRow;
    this.shareBtnGroup = shareBtnGroup;
    this.shareLinkBtn = shareLinkBtn;
    this.step1 = step1;
    this.step1Content = step1Content;
    this.step1Icon = step1Icon;
    this.step2 = step2;
    this.step2Content = step2Content;
    this.step2Icon = step2Icon;
    this.step3 = step3;
    this.step3Content = step3Content;
    this.step3Icon = step3Icon;
    this.stepGroup = stepGroup;
    this.stepNum1 = stepNum1;
    this.stepNum2 = stepNum2;
    this.stepNum3 = stepNum3;
    this.thirdRow = thirdRow;
    this.title = title;
    this.tvInvitationCode = tvInvitationCode;
    this.tvQrcode = tvQrcode;
    this.tvRewarded = tvRewarded;
    this.upDivider = upDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving the root detached for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching is wanted: with true, LayoutInflater returns
    // the parent instead of the layout root, and bind needs the root. parent is still passed so
    // the root's layout params are built for it.
    View root = inflater.inflate(R.layout.activity_share, parent, false);
    // A null parent combined with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflated views go through the same bind as views inflated elsewhere, so all validation lives
    // in one place.
    return bind(root);
  }

  @NonNull
  public static ActivityShareBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A break from anywhere in this block lands on the error path below with id left at the
    // failing lookup's id; only the return at the end of the block avoids it.
    missingId: {
      // Lookups follow the constructor's parameter order and the first null stops the rest: if
      // both divider2 and tv_qrcode are missing, only divider2 is reported.
      id = R.id.button_text;
      // The target type is inferred from the variable, so a view of a different class under this
      // id throws ClassCastException at this assignment rather than yielding null.
      TextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.down_divider;
      View downDivider = ViewBindings.findChildViewById(rootView, id);
      if (downDivider == null) {
        break missingId;
      }

      id = R.id.down_divider2;
      View downDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (downDivider2 == null) {
        break missingId;
      }

      id = R.id.first_row;
      RelativeLayout firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      id = R.id.ll_invite_info;
      LinearLayout llInviteInfo = ViewBindings.findChildViewById(rootView, id);
      if (llInviteInfo == null) {
        break missingId;
      }

      id = R.id.qrcode_btn;
      ScaleAnimRelativeLayout qrcodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeBtn == null) {
        break missingId;
      }

      id = R.id.rewards_info;
      RelativeLayout rewardsInfo = ViewBindings.findChildViewById(rootView, id);
      if (rewardsInfo == null) {
        break missingId;
      }

      id = R.id.second_row;
      RelativeLayout secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      id = R.id.share_btn_group;
      LinearLayout shareBtnGroup = ViewBindings.findChildViewById(rootView, id);
      if (shareBtnGroup == null) {
        break missingId;
      }

      id = R.id.share_link_btn;
      ScaleAnimRelativeLayout shareLinkBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareLinkBtn == null) {
        break missingId;
      }

      id = R.id.step1;
      ShadowLayout step1 = ViewBindings.findChildViewById(rootView, id);
      if (step1 == null) {
        break missingId;
      }

      id = R.id.step1_content;
      TextView step1Content = ViewBindings.findChildViewById(rootView, id);
      if (step1Content == null) {
        break missingId;
      }

      id = R.id.step1_icon;
      ImageView step1Icon = ViewBindings.findChildViewById(rootView, id);
      if (step1Icon == null) {
        break missingId;
      }

      id = R.id.step2;
      ShadowLayout step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = R.id.step2_content;
      TextView step2Content = ViewBindings.findChildViewById(rootView, id);
      if (step2Content == null) {
        break missingId;
      }

      id = R.id.step2_icon;
      ImageView step2Icon = ViewBindings.findChildViewById(rootView, id);
      if (step2Icon == null) {
        break missingId;
      }

      id = R.id.step3;
      ShadowLayout step3 = ViewBindings.findChildViewById(rootView, id);
      if (step3 == null) {
        break missingId;
      }

      id = R.id.step3_content;
      TextView step3Content = ViewBindings.findChildViewById(rootView, id);
      if (step3Content == null) {
        break missingId;
      }

      id = R.id.step3_icon;
      ImageView step3Icon = ViewBindings.findChildViewById(rootView, id);
      if (step3Icon == null) {
        break missingId;
      }

      id = R.id.step_group;
      LinearLayout stepGroup = ViewBindings.findChildViewById(rootView, id);
      if (stepGroup == null) {
        break missingId;
      }

      id = R.id.step_num1;
      RelativeLayout stepNum1 = ViewBindings.findChildViewById(rootView, id);
      if (stepNum1 == null) {
        break missingId;
      }

      id = R.id.step_num2;
      RelativeLayout stepNum2 = ViewBindings.findChildViewById(rootView, id);
      if (stepNum2 == null) {
        break missingId;
      }

      id = R.id.step_num3;
      RelativeLayout stepNum3 = ViewBindings.findChildViewById(rootView, id);
      if (stepNum3 == null) {
        break missingId;
      }

      id = R.id.third_row;
      RelativeLayout thirdRow = ViewBindings.findChildViewById(rootView, id);
      if (thirdRow == null) {
        break missingId;
      }

      id = R.id.title;
      // Fetched as a plain View and handed to SimpleTitleBinding.bind; title is reported missing
      // only if this view itself is absent, while failures inside that call are raised by it
      // directly.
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

      id = R.id.tv_qrcode;
      TextView tvQrcode = ViewBindings.findChildViewById(rootView, id);
      if (tvQrcode == null) {
        break missingId;
      }

      id = R.id.tv_rewarded;
      TextView tvRewarded = ViewBindings.findChildViewById(rootView, id);
      if (tvRewarded == null) {
        break missingId;
      }

      id = R.id.up_divider;
      View upDivider = ViewBindings.findChildViewById(rootView, id);
      if (upDivider == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after all lookups succeed, so a wrong root type is
      // detected last and throws ClassCastException, not the missing-view error.
      return new ActivityShareBinding((RelativeLayout) rootView, buttonText, divider, divider2,
          downDivider, downDivider2, firstRow, llInviteInfo, qrcodeBtn, rewardsInfo, secondRow,
          shareBtnGroup, shareLinkBtn, step1, step1Content, step1Icon, step2, step2Content,
          step2Icon, step3, step3Content, step3Icon, stepGroup, stepNum1, stepNum2, stepNum3,
          thirdRow, binding_title, tvInvitationCode, tvQrcode, tvRewarded, upDivider);
    }
    // id still holds the value set just before the failed lookup, so a missing tv_qrcode yields a
    // name ending in id/tv_qrcode.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps bind's @NonNull result, and the message carries the
    // full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
