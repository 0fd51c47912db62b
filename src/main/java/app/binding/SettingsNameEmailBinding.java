/*
 * Wraps the settings name-and-email layout. inflate builds the view tree and hands it to bind,
 * which looks up eight required descendants and returns them as public fields, with the scroll
 * view as root. A binding is only produced when every one of them exists. Otherwise bind throws a
 * NullPointerException naming the first missing id, and a root that is not a NestedScrollView
 * fails the cast.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cytevo.android.sauce.R;

public final class SettingsNameEmailBinding {
  /**
   * Root of the inflated layout, handed out unchanged by getRoot.
   */
  private final NestedScrollView rootView;

  public final MaterialButton editEmailButton;

  public final MaterialButton editNameButton;

  public final LinearLayout emailGroup;

  public final TextView emailLabel;

  public final TextView firstnameLabel;

  public final TextView headerText;

  public final TextView lastnameLabel;

  public final LinearLayout nameGroup;

  private SettingsNameEmailBinding(NestedScrollView rootView, MaterialButton editEmailButton,
      MaterialButton editNameButton, LinearLayout emailGroup, TextView emailLabel,
      TextView firstnameLabel, TextView headerText, TextView lastnameLabel,
      LinearLayout nameGroup) {
    this.rootView = rootView;
    this.editEmailButton = editEmailButton;
    this.editNameButton = editNameButton;
    this.emailGroup = emailGroup;
    this.emailLabel = emailLabel;
    this.firstnameLabel = firstnameLabel;
    this.headerText = headerText;
    this.lastnameLabel = lastnameLabel;
    this.nameGroup = nameGroup;
  }

  public @NonNull NestedScrollView getRoot() {
    return rootView;
  }

  public static @NonNull SettingsNameEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the call return the layout root rather than the
    // parent, while the parent still supplies layout parameters. When attachToParent is true the
    // root is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_settings_name_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static @NonNull SettingsNameEmailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    // A break from this labeled block skips the constructor and falls through to the error path,
    // where id still holds the lookup that failed.
    missingId: {
      id = R.id.edit_email_button;
      MaterialButton editEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (editEmailButton == null) {
        break missingId;
      }

      id = R.id.edit_name_button;
      MaterialButton editNameButton = ViewBindings.findChildViewById(rootView, id);
      if (editNameButton == null) {
        break missingId;
      }

      id = R.id.email_group;
      LinearLayout emailGroup = ViewBindings.findChildViewById(rootView, id);
      if (emailGroup == null) {
        break missingId;
      }

      id = R.id.email_label;
      TextView emailLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailLabel == null) {
        break missingId;
      }

      id = R.id.firstname_label;
      TextView firstnameLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstnameLabel == null) {
        break missingId;
      }

      // Example: if only header_text is absent, the five earlier lookups succeed, id is set here,
      // and the message ends with that id's full resource name.
      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.lastname_label;
      TextView lastnameLabel = ViewBindings.findChildViewById(rootView, id);
      if (lastnameLabel == null) {
        break missingId;
      }

      id = R.id.name_group;
      LinearLayout nameGroup = ViewBindings.findChildViewById(rootView, id);
      if (nameGroup == null) {
        break missingId;
      }

      // Reached only after all eight lookups found a view; the root itself is cast, not searched
      // for.
      return new SettingsNameEmailBinding((NestedScrollView) rootView, editEmailButton,
          editNameButton, emailGroup, emailLabel, firstnameLabel, headerText, lastnameLabel,
          nameGroup);
    }
    // Turns the numeric id into its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
