/*
 * Holds typed references to three views of the fragment_server2 layout (a loading indicator, its
 * container and a RecyclerView), obtained either by inflating the layout or by binding an already
 * inflated view. bind fills all three or throws naming the first absent id, so every field of an
 * existing binding is non-null.
 */
package com.quavalia.spacevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavalia.spacevpn.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class FragmentServer2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView loading;

  @NonNull
  public final RelativeLayout loadingBase;

  @NonNull
  public final RecyclerView rvServer;

  private FragmentServer2Binding(@NonNull RelativeLayout rootView,
      @NonNull AVLoadingIndicatorView loading, @NonNull RelativeLayout loadingBase,
      @NonNull RecyclerView rvServer) {
    this.rootView = rootView;
    this.loading = loading;
    this.loadingBase = loadingBase;
    this.rvServer = rvServer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServer2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServer2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build the root's layout params, and attaching
    // happens below. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_server2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServer2Binding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Lookups run in the order loading, loading_base, rv_server. A break on the first null skips
    // the return and leaves id set to the absent view's id for the message below.
    missingId: {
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

      id = R.id.rv_server;
      RecyclerView rvServer = ViewBindings.findChildViewById(rootView, id);
      if (rvServer == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new FragmentServer2Binding((RelativeLayout) rootView, loading, loadingBase, rvServer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
