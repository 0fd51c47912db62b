/*
 * Gives typed access to a description TextView and a RecyclerView in the
 * fragment_selected_videos_list layout, under a LinearLayout root. inflate builds the layout and
 * passes its root to bind, and bind returns a binding only when both children are found, throwing
 * with the missing ID otherwise.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.cytevo.android.sauce.R;

public final class FragmentSelectedVideosListBinding {
  private final LinearLayout rootView;

  public final TextView selectedVideosDescription;

  public final RecyclerView selectedVideosRecyclerview;

  private FragmentSelectedVideosListBinding(LinearLayout rootView,
      TextView selectedVideosDescription,
      RecyclerView selectedVideosRecyclerview) {
    this.rootView = rootView;
    this.selectedVideosDescription = selectedVideosDescription;
    this.selectedVideosRecyclerview = selectedVideosRecyclerview;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentSelectedVideosListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Because attach is false, inflate returns the LinearLayout rather than parent; when
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_selected_videos_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSelectedVideosListBinding bind(View rootView) {
    int id;
    // The description is checked first, so if both children are absent the exception names
    // selected_videos_description and never reaches the recycler lookup.
    missingId: {
      id = R.id.selected_videos_description;
      TextView selectedVideosDescription = ViewBindings.findChildViewById(rootView, id);
      if (selectedVideosDescription == null) {
        break missingId;
      }

      id = R.id.selected_videos_recyclerview;
      RecyclerView selectedVideosRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (selectedVideosRecyclerview == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a missing child is reported before a
      // root of the wrong type.
      return new FragmentSelectedVideosListBinding((LinearLayout) rootView,
          selectedVideosDescription, selectedVideosRecyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
