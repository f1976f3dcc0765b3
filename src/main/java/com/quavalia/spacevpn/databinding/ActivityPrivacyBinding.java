/*
 * Wraps the activity_privacy layout so callers reach its root RelativeLayout, the WebView and the
 * nested title binding as typed fields. Both inflate overloads build the view tree and pass it to
 * bind, which resolves each required id in turn and then calls the private constructor.
 */
package com.quavalia.spacevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavalia.spacevpn.R;

public final class ActivityPrivacyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView mWebView;

  @NonNull
  public final SimpleTitleBinding title;

  private ActivityPrivacyBinding(@NonNull RelativeLayout rootView, @NonNull WebView mWebView,
      @NonNull SimpleTitleBinding title) {
    this.rootView = rootView;
    this.mWebView = mWebView;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters here. Attaching is a separate step, and
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.mWebView;
      WebView mWebView = ViewBindings.findChildViewById(rootView, id);
      if (mWebView == null) {
        break missingId;
      }

      id = R.id.title;
      View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      // The title include is found as a plain View, and its inner views are resolved by
      // SimpleTitleBinding.bind.
      SimpleTitleBinding binding_title = SimpleTitleBinding.bind(title);

      return new ActivityPrivacyBinding((RelativeLayout) rootView, mWebView, binding_title);
    }
    // Reached only through break, so id still holds the lookup that failed, e.g. R.id.title when
    // the WebView was found but the title was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
