/*
 * Wraps the campaign actions bottom sheet layout so callers reach its six action items and its
 * root by field rather than by repeated id lookups. inflate builds the view tree and hands it to
 * bind. bind finds each required item under the root and throws, naming the first missing id, if
 * any item is absent. Only after every item is found does it call the private constructor, whose
 * fields are set once.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.bottom_sheet.BottomSheetDialogItem;

import androidx.viewbinding.ViewBindings;

public final class CampaignActionsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomSheetDialogItem addFavoriteButton;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final BottomSheetDialogItem deleteButton;

  @NonNull
  public final BottomSheetDialogItem duplicateButton;

  @NonNull
  public final BottomSheetDialogItem editButton;

  @NonNull
  public final BottomSheetDialogItem leaveButton;

  @NonNull
  public final BottomSheetDialogItem removeFavoriteButton;

  private CampaignActionsBinding(@NonNull LinearLayout rootView,
      @NonNull BottomSheetDialogItem addFavoriteButton, @NonNull LinearLayout rootLayout,
      @NonNull BottomSheetDialogItem deleteButton, @NonNull BottomSheetDialogItem duplicateButton,
      @NonNull BottomSheetDialogItem editButton, @NonNull BottomSheetDialogItem leaveButton,
      @NonNull BottomSheetDialogItem removeFavoriteButton) {
    this.rootView = rootView;
    this.addFavoriteButton = addFavoriteButton;
    this.rootLayout = rootLayout;
    this.deleteButton = deleteButton;
    this.duplicateButton = duplicateButton;
    this.editButton = editButton;
    this.leaveButton = leaveButton;
    this.removeFavoriteButton = removeFavoriteButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CampaignActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated root rather than parent, while a non-null
    // parent still supplies its layout params. Attaching is then done by hand, so attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.campaign_actions_overflow_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CampaignActionsBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so a break leaves id naming the first missing
    // view in this order. A view of the wrong type under a required id throws ClassCastException
    // at the assignment instead.
    missingId: {
      id = R.id.add_favorite_button;
      BottomSheetDialogItem addFavoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (addFavoriteButton == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so it needs no null check. A root that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.delete_button;
      BottomSheetDialogItem deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.duplicate_button;
      BottomSheetDialogItem duplicateButton = ViewBindings.findChildViewById(rootView, id);
      if (duplicateButton == null) {
        break missingId;
      }

      id = R.id.edit_button;
      BottomSheetDialogItem editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.leave_button;
      BottomSheetDialogItem leaveButton = ViewBindings.findChildViewById(rootView, id);
      if (leaveButton == null) {
        break missingId;
      }

      id = R.id.remove_favorite_button;
      BottomSheetDialogItem removeFavoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (removeFavoriteButton == null) {
        break missingId;
      }

      return new CampaignActionsBinding((LinearLayout) rootView, addFavoriteButton, rootLayout,
          deleteButton, duplicateButton, editButton, leaveButton, removeFavoriteButton);
    }
    // getResourceName gives the full package:type/entry name, for example that of
    // add_favorite_button when that item was the one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
