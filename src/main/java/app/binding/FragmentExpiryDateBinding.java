/*
 * Gives typed access to a DatePicker, a footer TextView and a remove button in the
 * fragment_expiry_date layout, whose root is a ConstraintLayout. inflate creates the layout and
 * forwards its root to bind, which resolves all three views in order and throws if any is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cytevo.android.sauce.R;

public final class FragmentExpiryDateBinding {
  private final ConstraintLayout rootView;

  public final DatePicker datePicker;

  public final TextView formFooter;

  public final MaterialButton removeButton;

  private FragmentExpiryDateBinding(ConstraintLayout rootView,
      DatePicker datePicker, TextView formFooter,
      MaterialButton removeButton) {
    this.rootView = rootView;
    this.datePicker = datePicker;
    this.formFooter = formFooter;
    this.removeButton = removeButton;
  }

  public static FragmentExpiryDateBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // inflate returns the layout root because attach is false; when attachToParent is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.fragment_expiry_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentExpiryDateBinding bind(View rootView) {
    int id;
    // A break leaves id on the lookup that failed. For example, if the date picker and footer are
    // found but remove_button is not, the exception names remove_button.
    missingId: {
      id = R.id.date_picker;
      DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.form_footer;
      TextView formFooter = ViewBindings.findChildViewById(rootView, id);
      if (formFooter == null) {
        break missingId;
      }

      id = R.id.remove_button;
      MaterialButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      // The root is cast only after the three children are found, so a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new FragmentExpiryDateBinding((ConstraintLayout) rootView, datePicker, formFooter,
          removeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
