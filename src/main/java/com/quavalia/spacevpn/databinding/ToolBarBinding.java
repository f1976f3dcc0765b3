/*
 * Ties the tool_bar layout to typed fields: three ImageButtons (navbar_right, share, vip), a title
 * TextView, and the root Toolbar. inflate loads the layout, optionally attaches it, and calls
 * bind. bind looks up the children in a fixed order. The first one missing raises a
 * NullPointerException with its resource name.
 */
package com.quavalia.spacevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavalia.spacevpn.R;

public final class ToolBarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageButton navbarRight;

  @NonNull
  public final ImageButton share;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageButton vip;

  private ToolBarBinding(@NonNull Toolbar rootView, @NonNull ImageButton navbarRight,
      @NonNull ImageButton share, @NonNull TextView titleTv, @NonNull Toolbar toolbar,
      @NonNull ImageButton vip) {
    this.rootView = rootView;
    this.navbarRight = navbarRight;
    this.share = share;
    this.titleTv = titleTv;
    this.toolbar = toolbar;
    this.vip = vip;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false so the returned view is the Toolbar root that bind expects, not
    // the parent.
    View root = inflater.inflate(R.layout.tool_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.navbar_right;
      ImageButton navbarRight = ViewBindings.findChildViewById(rootView, id);
      if (navbarRight == null) {
        break missingId;
      }

      id = R.id.share;
      ImageButton share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // toolbar is the root cast, not a looked-up child, so toolbar and getRoot return the same
      // object and it cannot be reported missing.
      Toolbar toolbar = (Toolbar) rootView;

      id = R.id.vip;
      ImageButton vip = ViewBindings.findChildViewById(rootView, id);
      if (vip == null) {
        break missingId;
      }

      return new ToolBarBinding((Toolbar) rootView, navbarRight, share, titleTv, toolbar, vip);
    }
    // vip is checked after titleTv, so a layout lacking both names titleTv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
