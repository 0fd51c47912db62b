/*
 * Gives typed access to twelve BottomSheetDialogItem rows and the LinearLayout root of the
 * feed_card_overflow_bottom_sheet layout. inflate builds the layout and passes its root to bind,
 * or a caller binds an existing tree directly. bind looks each row up by ID and collects all of
 * them before building the object. If any row is absent, bind throws instead of returning, so
 * every public field of a returned binding is non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.bottom_sheet.BottomSheetDialogItem;

public final class FeedCardOverflowBottomSheetBinding {
  private final LinearLayout rootView;

  public final BottomSheetDialogItem addToCampaignButton;

  public final BottomSheetDialogItem deleteButton;

  public final BottomSheetDialogItem downloadButton;

  public final BottomSheetDialogItem editButton;

  /**
   * Holds the same LinearLayout as rootView; bind fills it by casting the root rather than by an
   * ID lookup.
   */
  public final LinearLayout container;

  public final BottomSheetDialogItem flagContentButton;

  public final BottomSheetDialogItem goToCampaignButton;

  public final BottomSheetDialogItem movieInfo;

  public final BottomSheetDialogItem pinMovieButton;

  public final BottomSheetDialogItem reEditButton;

  public final BottomSheetDialogItem removeButton;

  public final BottomSheetDialogItem unpinMovieButton;

  public final BottomSheetDialogItem viewLikesButton;

  private FeedCardOverflowBottomSheetBinding(LinearLayout rootView,
      BottomSheetDialogItem addToCampaignButton,
      BottomSheetDialogItem deleteButton, BottomSheetDialogItem downloadButton,
      BottomSheetDialogItem editButton, LinearLayout container,
      BottomSheetDialogItem flagContentButton,
      BottomSheetDialogItem goToCampaignButton, BottomSheetDialogItem movieInfo,
      BottomSheetDialogItem pinMovieButton,
      BottomSheetDialogItem reEditButton,
      BottomSheetDialogItem removeButton,
      BottomSheetDialogItem unpinMovieButton,
      BottomSheetDialogItem viewLikesButton) {
    this.rootView = rootView;
    this.addToCampaignButton = addToCampaignButton;
    this.deleteButton = deleteButton;
    this.downloadButton = downloadButton;
    this.editButton = editButton;
    this.container = container;
    this.flagContentButton = flagContentButton;
    this.goToCampaignButton = goToCampaignButton;
    this.movieInfo = movieInfo;
    this.pinMovieButton = pinMovieButton;
    this.reEditButton = reEditButton;
    this.removeButton = removeButton;
    this.unpinMovieButton = unpinMovieButton;
    this.viewLikesButton = viewLikesButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FeedCardOverflowBottomSheetBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view afterwards lets the parent supply layout parameters
    // while inflate still returns the layout root; a true flag with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.feed_card_overflow_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FeedCardOverflowBottomSheetBinding bind(View rootView) {
    int id;
    // The rows are checked in the alphabetical order of their IDs, and the first one missing ends
    // the block, so when several are absent only the earliest in that order is named.
    missingId: {
      id = R.id.add_to_campaign_button;
      BottomSheetDialogItem addToCampaignButton = ViewBindings.findChildViewById(rootView, id);
      if (addToCampaignButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      BottomSheetDialogItem deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.download_button;
      BottomSheetDialogItem downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.edit_button;
      BottomSheetDialogItem editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      // The cast runs between the edit and flag lookups, so a root that is not a LinearLayout
      // throws ClassCastException even if later rows would also be missing.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.flag_content_button;
      BottomSheetDialogItem flagContentButton = ViewBindings.findChildViewById(rootView, id);
      if (flagContentButton == null) {
        break missingId;
      }

      id = R.id.go_to_campaign_button;
      BottomSheetDialogItem goToCampaignButton = ViewBindings.findChildViewById(rootView, id);
      if (goToCampaignButton == null) {
        break missingId;
      }

      id = R.id.movie_info;
      BottomSheetDialogItem movieInfo = ViewBindings.findChildViewById(rootView, id);
      if (movieInfo == null) {
        break missingId;
      }

      id = R.id.pin_movie_button;
      BottomSheetDialogItem pinMovieButton = ViewBindings.findChildViewById(rootView, id);
      if (pinMovieButton == null) {
        break missingId;
      }

      id = R.id.re_edit_button;
      BottomSheetDialogItem reEditButton = ViewBindings.findChildViewById(rootView, id);
      if (reEditButton == null) {
        break missingId;
      }

      id = R.id.remove_button;
      BottomSheetDialogItem removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.unpin_movie_button;
      BottomSheetDialogItem unpinMovieButton = ViewBindings.findChildViewById(rootView, id);
      if (unpinMovieButton == null) {
        break missingId;
      }

      id = R.id.view_likes_button;
      BottomSheetDialogItem viewLikesButton = ViewBindings.findChildViewById(rootView, id);
      if (viewLikesButton == null) {
        break missingId;
      }

      // The root is cast again for rootView, so rootView and container refer to the same view in
      // every binding this returns.
      return new FeedCardOverflowBottomSheetBinding((LinearLayout) rootView, addToCampaignButton,
          deleteButton, downloadButton, editButton, container, flagContentButton,
          goToCampaignButton, movieInfo, pinMovieButton, reEditButton, removeButton,
          unpinMovieButton, viewLikesButton);
    }
    // getResourceName gives the package:type/entry form of the ID; for example, if only
    // pin_movie_button is absent, every row up to movie_info resolves, id is left on
    // pin_movie_button, and the message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
