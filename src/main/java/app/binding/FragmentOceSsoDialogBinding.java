/*
 * Gives typed access to the fragment_oce_sso_dialog layout: a WebView and a ProgressBar under a
 * FrameLayout root. inflate hands the new root to bind, which requires both views and throws if
 * either is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBindings;

import com.cytevo.android.sauce.R;

public final class FragmentOceSsoDialogBinding {
  private final FrameLayout rootView;

  public final ProgressBar ssoProgress;

  public final WebView ssoWebview;

  private FragmentOceSsoDialogBinding(FrameLayout rootView,
      ProgressBar ssoProgress, WebView ssoWebview) {
    this.rootView = rootView;
    this.ssoProgress = ssoProgress;
    this.ssoWebview = ssoWebview;
  }

  public static FragmentOceSsoDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the FrameLayout root; a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_oce_sso_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentOceSsoDialogBinding bind(View rootView) {
    int id;
    // The progress bar is checked first, so if both views are missing only sso_progress is named.
    missingId: {
      id = R.id.sso_progress;
      ProgressBar ssoProgress = ViewBindings.findChildViewById(rootView, id);
      if (ssoProgress == null) {
        break missingId;
      }

      id = R.id.sso_webview;
      WebView ssoWebview = ViewBindings.findChildViewById(rootView, id);
      if (ssoWebview == null) {
        break missingId;
      }

      // The cast runs after both lookups succeed, so a root other than a FrameLayout fails here
      // with ClassCastException.
      return new FragmentOceSsoDialogBinding((FrameLayout) rootView, ssoProgress, ssoWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
