/*
 * Wraps the read-only connection settings layout, rooted at a LinearLayout. inflate builds it, and
 * bind collects the header and service URL labels while exposing the root twice, through getRoot
 * and as oceConnectionContainer. A missing label makes bind throw a NullPointerException naming
 * its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.cytevo.android.sauce.R;

public final class SettingsOceConnectionReadOnlyBinding {
  private final LinearLayout rootView;

  public final TextView headerText;

  public final LinearLayout oceConnectionContainer;

  public final TextView serviceUrlLabel;

  private SettingsOceConnectionReadOnlyBinding(LinearLayout rootView, TextView headerText,
      LinearLayout oceConnectionContainer, TextView serviceUrlLabel) {
    this.rootView = rootView;
    this.headerText = headerText;
    this.oceConnectionContainer = oceConnectionContainer;
    this.serviceUrlLabel = serviceUrlLabel;
  }

  public @NonNull LinearLayout getRoot() {
    return rootView;
  }

  public static @NonNull SettingsOceConnectionReadOnlyBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the root itself is returned. attachToParent then adds it by hand,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_settings_oce_connection_read_only, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static @NonNull SettingsOceConnectionReadOnlyBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    // A break here jumps past the constructor, leaving id on the lookup that failed.
    missingId: {
      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // The container is the root itself, cast rather than searched for, so it has no missing-id
      // check.
      LinearLayout oceConnectionContainer = (LinearLayout) rootView;

      id = R.id.service_url_label;
      TextView serviceUrlLabel = ViewBindings.findChildViewById(rootView, id);
      if (serviceUrlLabel == null) {
        break missingId;
      }

      return new SettingsOceConnectionReadOnlyBinding((LinearLayout) rootView, headerText,
          oceConnectionContainer, serviceUrlLabel);
    }
    // Example: if service_url_label is absent, id holds that id and its resource name ends the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
