/*
 * Binds activity_server, whose only required child is the rv_server RecyclerView under a
 * RelativeLayout root. inflate creates the tree, and bind checks that single id before calling the
 * private constructor.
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

public final class ActivityServerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView rvServer;

  private ActivityServerBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView rvServer) {
    this.rootView = rootView;
    this.rvServer = rvServer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout root comes back. attachToParent true needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.activity_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityServerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single lookup, a break here always leaves id as R.id.rv_server, so the exception
      // message names that view.
      id = R.id.rv_server;
      RecyclerView rvServer = ViewBindings.findChildViewById(rootView, id);
      if (rvServer == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException before any
      // binding is returned.
      return new ActivityServerBinding((RelativeLayout) rootView, rvServer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
