/*
 * Gives typed access to a RecyclerView and an empty-state LinearLayout in the fragment_likes
 * layout, under a ConstraintLayout root. inflate passes the new root to bind, which finds both
 * children or throws naming the first one that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.cytevo.android.sauce.R;

public final class FragmentLikesBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView likesRecycler;

  public final LinearLayout noLikesPlaceholder;

  private FragmentLikesBinding(ConstraintLayout rootView,
      RecyclerView likesRecycler, LinearLayout noLikesPlaceholder) {
    this.rootView = rootView;
    this.likesRecycler = likesRecycler;
    this.noLikesPlaceholder = noLikesPlaceholder;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentLikesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // inflate returns the layout root because attach is false; attachToParent true then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_likes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentLikesBinding bind(View rootView) {
    int id;
    // If likes_recycler is found but no_likes_placeholder is not, the break leaves id on the
    // placeholder ID and that name appears in the exception.
    missingId: {
      id = R.id.likes_recycler;
      RecyclerView likesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (likesRecycler == null) {
        break missingId;
      }

      id = R.id.no_likes_placeholder;
      LinearLayout noLikesPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (noLikesPlaceholder == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a missing child is reported before a
      // wrong root type.
      return new FragmentLikesBinding((ConstraintLayout) rootView, likesRecycler,
          noLikesPlaceholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
