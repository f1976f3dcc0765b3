/*
 * Ties the views of the server_list_free_item layout to typed fields, so callers reach each child
 * without their own lookups. Either inflate overload loads the layout, adds it to a parent if
 * asked, and hands the result to bind. bind looks up each required child by ID and builds an
 * immutable holder. The root RelativeLayout is exposed twice, through getRoot and through raw. A
 * missing child stops construction with a NullPointerException that names its ID.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavalia.spacevpn.R;

public final class ServerListFreeItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final ImageView flag;

  @NonNull
  public final RelativeLayout raw;

  @NonNull
  public final ImageView selectedBg;

  @NonNull
  public final TextView serverName;

  @NonNull
  public final TextView tvFree;

  @NonNull
  public final TextView tvPremium;

  private ServerListFreeItemBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout content,
      @NonNull ImageView flag, @NonNull RelativeLayout raw, @NonNull ImageView selectedBg,
      @NonNull TextView serverName, @NonNull TextView tvFree, @NonNull TextView tvPremium) {
    this.rootView = rootView;
    this.content = content;
    this.flag = flag;
    this.raw = raw;
    this.selectedBg = selectedBg;
    this.serverName = serverName;
    this.tvFree = tvFree;
    this.tvPremium = tvPremium;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerListFreeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerListFreeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because, with true, inflate returns the parent rather than the item
    // root, and bind would then cast and search the wrong view.
    View root = inflater.inflate(R.layout.server_list_free_item, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent; with null this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerListFreeItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block while id still holds the missing ID. If both
    // flag and tv_free were absent, only flag is reported, because the checks stop at the first
    // gap.
    missingId: {
      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.flag;
      ImageView flag = ViewBindings.findChildViewById(rootView, id);
      if (flag == null) {
        break missingId;
      }

      // raw is the root itself rather than a lookup, so it can never be missing.
      RelativeLayout raw = (RelativeLayout) rootView;

      id = R.id.selected_bg;
      ImageView selectedBg = ViewBindings.findChildViewById(rootView, id);
      if (selectedBg == null) {
        break missingId;
      }

      id = R.id.server_name;
      TextView serverName = ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      id = R.id.tv_free;
      TextView tvFree = ViewBindings.findChildViewById(rootView, id);
      if (tvFree == null) {
        break missingId;
      }

      id = R.id.tv_premium;
      TextView tvPremium = ViewBindings.findChildViewById(rootView, id);
      if (tvPremium == null) {
        break missingId;
      }

      return new ServerListFreeItemBinding((RelativeLayout) rootView, content, flag, raw,
          selectedBg, serverName, tvFree, tvPremium);
    }
    // Reached only through a break; getResourceName turns the numeric id into its readable
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
