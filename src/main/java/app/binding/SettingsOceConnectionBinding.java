/*
 * Wraps the connection settings layout, whose root is a SwipeRefreshLayout. inflate builds the
 * tree and passes it to bind, which collects four required descendants plus the root and returns
 * them as public fields. If any lookup finds nothing, bind throws a NullPointerException naming
 * the first missing id. A root of another type fails the cast.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.view.ProgressButton;

public final class SettingsOceConnectionBinding {
  private final SwipeRefreshLayout rootView;

  public final MaterialButton addEditButton;

  public final ProgressButton disconnectButton;

  public final TextView headerText;

  public final LinearLayout oceConnectionContainerEditable;

  /**
   * Same object as rootView, reachable as a public field as well as through getRoot.
   */
  public final SwipeRefreshLayout swipeRefreshLayout;

  public final TextView serviceUrlLabel;

  private SettingsOceConnectionBinding(SwipeRefreshLayout rootView, MaterialButton addEditButton,
      ProgressButton disconnectButton, TextView headerText,
      LinearLayout oceConnectionContainerEditable, SwipeRefreshLayout swipeRefreshLayout,
      TextView serviceUrlLabel) {
    this.rootView = rootView;
    this.addEditButton = addEditButton;
    this.disconnectButton = disconnectButton;
    this.headerText = headerText;
    this.oceConnectionContainerEditable = oceConnectionContainerEditable;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.serviceUrlLabel = serviceUrlLabel;
  }

  public @NonNull SwipeRefreshLayout getRoot() {
    return rootView;
  }

  public static @NonNull SettingsOceConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false yields the root itself. When attachToParent is true the
    // root is added afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_settings_oce_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static @NonNull SettingsOceConnectionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    // Breaking out of this block leaves id at the failed lookup, so the error below names that
    // view.
    missingId: {
      id = R.id.add_edit_button;
      MaterialButton addEditButton = ViewBindings.findChildViewById(rootView, id);
      if (addEditButton == null) {
        break missingId;
      }

      id = R.id.disconnect_button;
      ProgressButton disconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (disconnectButton == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.oce_connection_container_editable;
      LinearLayout oceConnectionContainerEditable = ViewBindings.findChildViewById(rootView, id);
      if (oceConnectionContainerEditable == null) {
        break missingId;
      }

      // The root is not searched for; it is itself the refresh layout, so this cast needs no
      // missing-id check.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

      // Example: if only service_url_label is missing, the four earlier lookups pass, id is set
      // here, and the exception reports this name.
      id = R.id.service_url_label;
      TextView serviceUrlLabel = ViewBindings.findChildViewById(rootView, id);
      if (serviceUrlLabel == null) {
        break missingId;
      }

      return new SettingsOceConnectionBinding((SwipeRefreshLayout) rootView, addEditButton,
          disconnectButton, headerText, oceConnectionContainerEditable, swipeRefreshLayout,
          serviceUrlLabel);
    }
    // Converts the numeric id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
