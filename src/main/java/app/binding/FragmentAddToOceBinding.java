/*
 * Gives typed access to the views of the fragment_add_to_oce layout, whose root is a FrameLayout.
 * The layout holds two branches that are both bound: a connected branch with a swipe-refresh
 * layout, a header and four ChipsListView groups, and a not-connected branch with its own
 * swipe-refresh layout, a reason text and an add-connection button. bind requires every one of
 * these eleven views to be present at the same time. Which branch is visible is not decided here,
 * because this class only looks views up and stores them.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.oce.ChipsListView;

public final class FragmentAddToOceBinding {
  private final FrameLayout rootView;

  public final MaterialButton addConnectionButton;

  public final ChipsListView addOceChannelChips;

  public final ChipsListView addOceCollectionChips;

  public final TextView addOceHeaderText;

  public final ChipsListView addOceRepositoryChips;

  public final ChipsListView addOceTagChips;

  public final SwipeRefreshLayout oceAddConnectedSwiperefresh;

  public final TextView oceAddNotConnectedReason;

  public final SwipeRefreshLayout oceAddNotConnectedSwiperefresh;

  /**
   * This container and oceNotConnectedContainer are both held at once, so code that switches
   * between the two states can toggle them without further lookups.
   */
  public final FrameLayout oceConnectedContainer;

  public final FrameLayout oceNotConnectedContainer;

  private FragmentAddToOceBinding(FrameLayout rootView,
      MaterialButton addConnectionButton,
      ChipsListView addOceChannelChips,
      ChipsListView addOceCollectionChips,
      TextView addOceHeaderText,
      ChipsListView addOceRepositoryChips,
      ChipsListView addOceTagChips,
      SwipeRefreshLayout oceAddConnectedSwiperefresh,
      TextView oceAddNotConnectedReason,
      SwipeRefreshLayout oceAddNotConnectedSwiperefresh,
      FrameLayout oceConnectedContainer, FrameLayout oceNotConnectedContainer) {
    this.rootView = rootView;
    this.addConnectionButton = addConnectionButton;
    this.addOceChannelChips = addOceChannelChips;
    this.addOceCollectionChips = addOceCollectionChips;
    this.addOceHeaderText = addOceHeaderText;
    this.addOceRepositoryChips = addOceRepositoryChips;
    this.addOceTagChips = addOceTagChips;
    this.oceAddConnectedSwiperefresh = oceAddConnectedSwiperefresh;
    this.oceAddNotConnectedReason = oceAddNotConnectedReason;
    this.oceAddNotConnectedSwiperefresh = oceAddNotConnectedSwiperefresh;
    this.oceConnectedContainer = oceConnectedContainer;
    this.oceNotConnectedContainer = oceNotConnectedContainer;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentAddToOceBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Because attach is false, inflate returns the FrameLayout itself; attachToParent true then
    // adds it to parent, which must be non-null.
    View root = inflater.inflate(R.layout.fragment_add_to_oce, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentAddToOceBinding bind(View rootView) {
    int id;
    // IDs are tried in alphabetical order, from add_connection_button through
    // oce_not_connected_container, and id is overwritten before each attempt so that breaking out
    // leaves it on the view that was missing.
    missingId: {
      id = R.id.add_connection_button;
      MaterialButton addConnectionButton = ViewBindings.findChildViewById(rootView, id);
      if (addConnectionButton == null) {
        break missingId;
      }

      id = R.id.add_oce_channel_chips;
      ChipsListView addOceChannelChips = ViewBindings.findChildViewById(rootView, id);
      if (addOceChannelChips == null) {
        break missingId;
      }

      id = R.id.add_oce_collection_chips;
      ChipsListView addOceCollectionChips = ViewBindings.findChildViewById(rootView, id);
      if (addOceCollectionChips == null) {
        break missingId;
      }

      id = R.id.add_oce_header_text;
      TextView addOceHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (addOceHeaderText == null) {
        break missingId;
      }

      id = R.id.add_oce_repository_chips;
      ChipsListView addOceRepositoryChips = ViewBindings.findChildViewById(rootView, id);
      if (addOceRepositoryChips == null) {
        break missingId;
      }

      id = R.id.add_oce_tag_chips;
      ChipsListView addOceTagChips = ViewBindings.findChildViewById(rootView, id);
      if (addOceTagChips == null) {
        break missingId;
      }

      // The two swipe-refresh layouts have different IDs and types equal to each other, so each is
      // looked up separately and a missing one is reported by its own name.
      id = R.id.oce_add_connected_swiperefresh;
      SwipeRefreshLayout oceAddConnectedSwiperefresh = ViewBindings.findChildViewById(rootView, id);
      if (oceAddConnectedSwiperefresh == null) {
        break missingId;
      }

      id = R.id.oce_add_not_connected_reason;
      TextView oceAddNotConnectedReason = ViewBindings.findChildViewById(rootView, id);
      if (oceAddNotConnectedReason == null) {
        break missingId;
      }

      id = R.id.oce_add_not_connected_swiperefresh;
      SwipeRefreshLayout oceAddNotConnectedSwiperefresh = ViewBindings.findChildViewById(rootView, id);
      if (oceAddNotConnectedSwiperefresh == null) {
        break missingId;
      }

      id = R.id.oce_connected_container;
      FrameLayout oceConnectedContainer = ViewBindings.findChildViewById(rootView, id);
      if (oceConnectedContainer == null) {
        break missingId;
      }

      id = R.id.oce_not_connected_container;
      FrameLayout oceNotConnectedContainer = ViewBindings.findChildViewById(rootView, id);
      if (oceNotConnectedContainer == null) {
        break missingId;
      }

      // The root is cast only after all eleven lookups succeed, so a missing child is reported
      // with its ID before a wrong root type could raise ClassCastException.
      return new FragmentAddToOceBinding((FrameLayout) rootView, addConnectionButton,
          addOceChannelChips, addOceCollectionChips, addOceHeaderText, addOceRepositoryChips,
          addOceTagChips, oceAddConnectedSwiperefresh, oceAddNotConnectedReason,
          oceAddNotConnectedSwiperefresh, oceConnectedContainer, oceNotConnectedContainer);
    }
    // For example, if the layout lacks add_oce_tag_chips, the five earlier lookups pass, id stays
    // on that ID, and the NullPointerException message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
