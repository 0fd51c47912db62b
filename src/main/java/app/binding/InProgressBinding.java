/*
 * Gives typed access to the views of the in_progress_fragment layout: a SwipeRefreshLayout, a
 * RecyclerView, a placeholder LinearLayout and a TextView, all under a ConstraintLayout root.
 * inflate builds the tree without attaching it first and hands it to bind. bind resolves each view
 * in turn and constructs the binding only once all four are found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytevo.android.sauce.R;

import androidx.viewbinding.ViewBindings;

public final class InProgressBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout draftsEmptyPlaceholder;

  @NonNull
  public final RecyclerView draftsRecyclerView;

  @NonNull
  public final TextView emptyPlaceholderTextTitle;

  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  private InProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout draftsEmptyPlaceholder, @NonNull RecyclerView draftsRecyclerView,
      @NonNull TextView emptyPlaceholderTextTitle, @NonNull SwipeRefreshLayout ptrLayout) {
    this.rootView = rootView;
    this.draftsEmptyPlaceholder = draftsEmptyPlaceholder;
    this.draftsRecyclerView = draftsRecyclerView;
    this.emptyPlaceholderTextTitle = emptyPlaceholderTextTitle;
    this.ptrLayout = ptrLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only this three-argument inflate exists here, so callers always state the parent and whether
    // to attach. Passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.in_progress_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InProgressBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order placeholder, recycler, title, refresh layout. id tracks the current
    // one, so the error path reports the first absent view.
    missingId: {
      id = R.id.drafts_empty_placeholder;
      LinearLayout draftsEmptyPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (draftsEmptyPlaceholder == null) {
        break missingId;
      }

      id = R.id.drafts_recycler_view;
      RecyclerView draftsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (draftsRecyclerView == null) {
        break missingId;
      }

      // findChildViewById searches the root's descendants, so this title can sit at any depth
      // inside the tree.
      id = R.id.empty_placeholder_text_title;
      TextView emptyPlaceholderTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyPlaceholderTextTitle == null) {
        break missingId;
      }

      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptrLayout == null) {
        break missingId;
      }

      return new InProgressBinding((ConstraintLayout) rootView, draftsEmptyPlaceholder,
          draftsRecyclerView, emptyPlaceholderTextTitle, ptrLayout);
    }
    // Reached only through a break, with id holding the missing view's id, whose resource name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
