/*
 * Wraps the fragment_server layout, whose root is a FrameLayout, and exposes its single
 * ExpandingList child as a field. inflate inflates the layout and passes its root to bind, which
 * either finds expanding_list_main and builds the binding or throws naming that id.
 */
package com.quavalia.spacevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.diegodobelo.expandingview.ExpandingList;
import com.quavalia.spacevpn.R;

public final class FragmentServerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ExpandingList expandingListMain;

  private FragmentServerBinding(@NonNull FrameLayout rootView,
      @NonNull ExpandingList expandingListMain) {
    this.rootView = rootView;
    this.expandingListMain = expandingListMain;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; attachToParent true with a null parent
    // makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.expanding_list_main;
      ExpandingList expandingListMain = ViewBindings.findChildViewById(rootView, id);
      if (expandingListMain == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout, even though the lookup above
      // succeeded.
      return new FragmentServerBinding((FrameLayout) rootView, expandingListMain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
