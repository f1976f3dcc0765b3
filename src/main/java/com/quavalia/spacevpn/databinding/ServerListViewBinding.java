/*
 * Ties the server_list_view layout to typed fields: a country TextView, an icon ImageView, and the
 * root LinearLayout. inflate loads the layout, optionally adds it to the parent, and passes it to
 * bind. bind finds the two children by ID and wraps them with the root. Whichever child is absent
 * first is named in a NullPointerException.
 */
package com.quavalia.spacevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavalia.spacevpn.R;

public final class ServerListViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView countryTv;

  @NonNull
  public final ImageView iconImg;

  @NonNull
  public final LinearLayout serverItemLayout;

  private ServerListViewBinding(@NonNull LinearLayout rootView, @NonNull TextView countryTv,
      @NonNull ImageView iconImg, @NonNull LinearLayout serverItemLayout) {
    this.rootView = rootView;
    this.countryTv = countryTv;
    this.iconImg = iconImg;
    this.serverItemLayout = serverItemLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the item root, which bind casts; the explicit addView
    // below does the attaching instead.
    View root = inflater.inflate(R.layout.server_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerListViewBinding bind(@NonNull View rootView) {
    int id;
    // countryTv is checked before iconImg, so when both are missing the error names countryTv.
    missingId: {
      id = R.id.countryTv;
      TextView countryTv = ViewBindings.findChildViewById(rootView, id);
      if (countryTv == null) {
        break missingId;
      }

      id = R.id.iconImg;
      ImageView iconImg = ViewBindings.findChildViewById(rootView, id);
      if (iconImg == null) {
        break missingId;
      }

      // serverItemLayout is the root cast again, so it and getRoot return the same LinearLayout; a
      // root of any other type throws ClassCastException.
      LinearLayout serverItemLayout = (LinearLayout) rootView;

      return new ServerListViewBinding((LinearLayout) rootView, countryTv, iconImg,
          serverItemLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
