/*
 * Gives typed access to the views of R.layout.line_page: ten children of a RelativeLayout root,
 * among them a RecyclerView, a loading indicator and several plain Views. The inflate overloads
 * build the tree and call bind. bind checks each id in order and throws on the first one missing;
 * otherwise it builds the binding through the private constructor.
 */
package com.quavalia.spacevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavalia.spacevpn.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class LinePageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Declared as plain View, as are shadowBg and touchOutside, so any view class under these ids
   * satisfies bind. Only their presence is checked.
   */
  @NonNull
  public final View bottomOutside;

  @NonNull
  public final RelativeLayout lineContentGroup;

  @NonNull
  public final AVLoadingIndicatorView loading;

  @NonNull
  public final RelativeLayout loadingBase;

  /**
   * Typed as RecyclerView, so a view of another class under rv_lines fails the cast in bind with
   * ClassCastException.
   */
  @NonNull
  public final RecyclerView rvLines;

  @NonNull
  public final View shadowBg;

  @NonNull
  public final RelativeLayout titleGroup;

  @NonNull
  public final ImageView titleIcon;

  @NonNull
  public final TextView titleInfo;

  @NonNull
  public final View touchOutside;

  private LinePageBinding(@NonNull RelativeLayout rootView, @NonNull View bottomOutside,
      @NonNull RelativeLayout lineContentGroup, @NonNull AVLoadingIndicatorView loading,
      @NonNull RelativeLayout loadingBase, @NonNull RecyclerView rvLines, @NonNull View shadowBg,
      @NonNull RelativeLayout titleGroup, @NonNull ImageView titleIcon,
      @NonNull TextView titleInfo, @NonNull View touchOutside) {
    // Only copies the references; the non-null guarantee comes from bind.
    this.rootView = rootView;
    this.bottomOutside = bottomOutside;
    this.lineContentGroup = lineContentGroup;
    this.loading = loading;
    this.loadingBase = loadingBase;
    this.rvLines = rvLines;
    this.shadowBg = shadowBg;
    this.titleGroup = titleGroup;
    this.titleIcon = titleIcon;
    this.titleInfo = titleInfo;
    this.touchOutside = touchOutside;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinePageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so there are no container layout parameters and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinePageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is forced to false so inflate returns the layout root rather than parent, while
    // parent still supplies matching layout parameters.
    View root = inflater.inflate(R.layout.line_page, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinePageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported after the block.
    int id;
    // Any null lookup breaks to the throw below, and success returns from inside, so the code
    // after the block is reached only on failure.
    missingId: {
      id = R.id.bottom_outside;
      View bottomOutside = ViewBindings.findChildViewById(rootView, id);
      if (bottomOutside == null) {
        break missingId;
      }

      id = R.id.line_content_group;
      RelativeLayout lineContentGroup = ViewBindings.findChildViewById(rootView, id);
      if (lineContentGroup == null) {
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

      id = R.id.rv_lines;
      RecyclerView rvLines = ViewBindings.findChildViewById(rootView, id);
      if (rvLines == null) {
        break missingId;
      }

      id = R.id.shadow_bg;
      View shadowBg = ViewBindings.findChildViewById(rootView, id);
      if (shadowBg == null) {
        break missingId;
      }

      id = R.id.title_group;
      RelativeLayout titleGroup = ViewBindings.findChildViewById(rootView, id);
      if (titleGroup == null) {
        break missingId;
      }

      id = R.id.title_icon;
      ImageView titleIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.title_info;
      TextView titleInfo = ViewBindings.findChildViewById(rootView, id);
      if (titleInfo == null) {
        break missingId;
      }

      id = R.id.touch_outside;
      View touchOutside = ViewBindings.findChildViewById(rootView, id);
      if (touchOutside == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all ten lookups pass.
      return new LinePageBinding((RelativeLayout) rootView, bottomOutside, lineContentGroup, loading,
          loadingBase, rvLines, shadowBg, titleGroup, titleIcon, titleInfo, touchOutside);
    }
    // If bottom_outside is absent, the very first lookup breaks with id equal to
    // R.id.bottom_outside. No later ids are tried, and the message names that one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
