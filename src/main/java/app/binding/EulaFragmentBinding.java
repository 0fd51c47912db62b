/*
 * Gives typed access to the views of the eula_fragment layout: two MaterialButtons, a Guideline, a
 * WebView and the root LinearLayout. Callers either inflate the layout through inflate, which
 * hands the new root to bind, or call bind on a tree that already exists. bind resolves every
 * required child in a fixed order and throws on the first one it cannot find, so it never returns
 * a partly filled object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cytevo.android.sauce.R;

public final class EulaFragmentBinding {
  private final LinearLayout rootView;

  public final MaterialButton acceptButton;

  public final Guideline centerVerticalGuideline;

  public final MaterialButton declineButton;

  public final LinearLayout container;

  public final WebView eulaWebview;

  private EulaFragmentBinding(LinearLayout rootView, MaterialButton acceptButton,
      Guideline centerVerticalGuideline, MaterialButton declineButton,
      LinearLayout container, WebView eulaWebview) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.centerVerticalGuideline = centerVerticalGuideline;
    this.declineButton = declineButton;
    this.container = container;
    this.eulaWebview = eulaWebview;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static EulaFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes inflate return the layout's own root rather than
    // the parent, which is what bind needs; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.eula_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EulaFragmentBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the ID that was
    // not found, which the code after the block reports.
    missingId: {
      id = R.id.accept_button;
      MaterialButton acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.center_vertical_guideline;
      Guideline centerVerticalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerVerticalGuideline == null) {
        break missingId;
      }

      id = R.id.decline_button;
      MaterialButton declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      // container is the root itself rather than a looked-up child, so it and getRoot() are the
      // same object; a root of another type fails here with ClassCastException, before the web
      // view is checked.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.eula_webview;
      WebView eulaWebview = ViewBindings.findChildViewById(rootView, id);
      if (eulaWebview == null) {
        break missingId;
      }

      return new EulaFragmentBinding((LinearLayout) rootView, acceptButton,
          centerVerticalGuideline, declineButton, container, eulaWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
