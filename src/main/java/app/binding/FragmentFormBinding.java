/*
 * Gives typed access to the fragment_form layout: a FrameLayout root holding a header, a footer, a
 * progress bar and a LinearLayout for the form fields. inflate passes the new root to bind, and
 * bind returns a binding only when all four views are found. The fields container is exposed as a
 * plain LinearLayout, so rows added by callers land inside it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.cytevo.android.sauce.R;

public final class FragmentFormBinding {
  private final FrameLayout rootView;

  public final LinearLayout formFields;

  public final TextView formFooter;

  public final TextView formHeader;

  public final ProgressBar formProgress;

  private FragmentFormBinding(FrameLayout rootView, LinearLayout formFields,
      TextView formFooter, TextView formHeader,
      ProgressBar formProgress) {
    this.rootView = rootView;
    this.formFields = formFields;
    this.formFooter = formFooter;
    this.formHeader = formHeader;
    this.formProgress = formProgress;
  }

  public static FragmentFormBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // inflate returns the FrameLayout itself because attach is false; a true attachToParent then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentFormBinding bind(View rootView) {
    int id;
    // The lookups run fields, footer, header, progress, and the first one that returns null ends
    // the block with id still on that ID.
    missingId: {
      id = R.id.form_fields;
      LinearLayout formFields = ViewBindings.findChildViewById(rootView, id);
      if (formFields == null) {
        break missingId;
      }

      id = R.id.form_footer;
      TextView formFooter = ViewBindings.findChildViewById(rootView, id);
      if (formFooter == null) {
        break missingId;
      }

      id = R.id.form_header;
      TextView formHeader = ViewBindings.findChildViewById(rootView, id);
      if (formHeader == null) {
        break missingId;
      }

      id = R.id.form_progress;
      ProgressBar formProgress = ViewBindings.findChildViewById(rootView, id);
      if (formProgress == null) {
        break missingId;
      }

      // For example, if only form_progress is absent, the first three lookups pass, id stays on
      // form_progress, and the exception is thrown instead of this constructor call.
      return new FragmentFormBinding((FrameLayout) rootView, formFields, formFooter, formHeader,
          formProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
