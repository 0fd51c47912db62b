/*
 * Gives typed access to the fragment_invitee_compact_list layout: a LinearLayout root with a
 * title, a see-all button and a FrameLayout content area holding a RecyclerView, a progress bar
 * and an empty-state text. inflate builds the layout and hands its root to bind, which resolves
 * the six views in a fixed order. bind throws rather than returning a binding with a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cytevo.android.sauce.R;

public final class FragmentInviteeCompactListBinding {
  private final LinearLayout rootView;

  /**
   * The list, progress bar and empty placeholder are all bound together, so whichever one is
   * showing, the others stay reachable through this object.
   */
  public final RecyclerView inviteeCompactRecycler;

  public final FrameLayout inviteeContent;

  public final TextView inviteeEmptyPlaceholder;

  public final ProgressBar inviteeProgress;

  public final TextView inviteeTitle;

  public final MaterialButton seeAllButton;

  private FragmentInviteeCompactListBinding(LinearLayout rootView,
      RecyclerView inviteeCompactRecycler, FrameLayout inviteeContent,
      TextView inviteeEmptyPlaceholder, ProgressBar inviteeProgress,
      TextView inviteeTitle, MaterialButton seeAllButton) {
    this.rootView = rootView;
    this.inviteeCompactRecycler = inviteeCompactRecycler;
    this.inviteeContent = inviteeContent;
    this.inviteeEmptyPlaceholder = inviteeEmptyPlaceholder;
    this.inviteeProgress = inviteeProgress;
    this.inviteeTitle = inviteeTitle;
    this.seeAllButton = seeAllButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentInviteeCompactListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attach false, inflate returns the LinearLayout root rather than parent, and the
    // optional addView afterwards requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_invitee_compact_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentInviteeCompactListBinding bind(View rootView) {
    int id;
    // Lookups run in the alphabetical order of their IDs, recycler first and see_all_button last,
    // and each failure breaks out with id set to the ID being tried.
    missingId: {
      id = R.id.invitee_compact_recycler;
      RecyclerView inviteeCompactRecycler = ViewBindings.findChildViewById(rootView, id);
      if (inviteeCompactRecycler == null) {
        break missingId;
      }

      id = R.id.invitee_content;
      FrameLayout inviteeContent = ViewBindings.findChildViewById(rootView, id);
      if (inviteeContent == null) {
        break missingId;
      }

      id = R.id.invitee_empty_placeholder;
      TextView inviteeEmptyPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (inviteeEmptyPlaceholder == null) {
        break missingId;
      }

      id = R.id.invitee_progress;
      ProgressBar inviteeProgress = ViewBindings.findChildViewById(rootView, id);
      if (inviteeProgress == null) {
        break missingId;
      }

      id = R.id.invitee_title;
      TextView inviteeTitle = ViewBindings.findChildViewById(rootView, id);
      if (inviteeTitle == null) {
        break missingId;
      }

      id = R.id.see_all_button;
      MaterialButton seeAllButton = ViewBindings.findChildViewById(rootView, id);
      if (seeAllButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after the six children resolve, so a missing child
      // is always reported before a wrong root type.
      return new FragmentInviteeCompactListBinding((LinearLayout) rootView,
          inviteeCompactRecycler, inviteeContent, inviteeEmptyPlaceholder, inviteeProgress,
          inviteeTitle, seeAllButton);
    }
    // For example, if invitee_empty_placeholder is absent, the recycler and content lookups pass,
    // id stays on the placeholder ID, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
