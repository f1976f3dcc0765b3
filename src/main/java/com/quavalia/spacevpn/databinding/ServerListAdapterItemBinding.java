/*
 * Gives typed access to the views of R.layout.server_list_adapter_item. bind finds four children
 * by id and takes the root itself as the field raw. The inflate overloads build the tree and pass
 * it to bind, which throws on the first absent id and otherwise calls the private constructor.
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

public final class ServerListAdapterItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView flag;

  @NonNull
  public final TextView ping;

  @NonNull
  public final RelativeLayout pingGroup;

  /**
   * raw is the same object as the private root, so raw and getRoot() refer to one view.
   */
  @NonNull
  public final RelativeLayout raw;

  @NonNull
  public final ImageView selectedBg;

  @NonNull
  public final TextView serverName;

  private ServerListAdapterItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView flag,
      @NonNull TextView ping, @NonNull RelativeLayout pingGroup, @NonNull RelativeLayout raw,
      @NonNull ImageView selectedBg, @NonNull TextView serverName) {
    this.rootView = rootView;
    this.flag = flag;
    this.ping = ping;
    this.pingGroup = pingGroup;
    this.raw = raw;
    this.selectedBg = selectedBg;
    this.serverName = serverName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerListAdapterItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no container layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerListAdapterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so inflate returns this root, which bind needs. The parent still
    // shapes the layout parameters, and attaching happens below.
    View root = inflater.inflate(R.layout.server_list_adapter_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerListAdapterItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported after the block.
    int id;
    missingId: {
      id = R.id.flag;
      ImageView flag = ViewBindings.findChildViewById(rootView, id);
      if (flag == null) {
        break missingId;
      }

      id = R.id.ping;
      TextView ping = ViewBindings.findChildViewById(rootView, id);
      if (ping == null) {
        break missingId;
      }

      id = R.id.ping_group;
      RelativeLayout pingGroup = ViewBindings.findChildViewById(rootView, id);
      if (pingGroup == null) {
        break missingId;
      }

      // raw is not looked up, because findChildViewById only searches below the root. The root is
      // taken directly instead, and this cast throws ClassCastException if the root is not a
      // RelativeLayout, before selected_bg and server_name are checked.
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

      return new ServerListAdapterItemBinding((RelativeLayout) rootView, flag, ping, pingGroup, raw,
          selectedBg, serverName);
    }
    // id can only name flag, ping, ping_group, selected_bg or server_name here, because the root
    // assignment above never sets id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
