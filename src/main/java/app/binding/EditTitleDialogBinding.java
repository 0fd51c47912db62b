/*
 * Binds the title editing dialog layout: a NestedScrollView root containing a LinearLayout, a
 * header bar and a frame layout container. inflate creates the tree and passes it to bind. bind
 * resolves the three children by id in that order, and builds the binding or throws naming the
 * first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.view.PopoverHeaderBar;

public final class EditTitleDialogBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout editTitleDialog;

  @NonNull
  public final PopoverHeaderBar headerBar;

  @NonNull
  public final FrameLayout titleShotsUiContainer;

  private EditTitleDialogBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout editTitleDialog, @NonNull PopoverHeaderBar headerBar,
      @NonNull FrameLayout titleShotsUiContainer) {
    this.rootView = rootView;
    this.editTitleDialog = editTitleDialog;
    this.headerBar = headerBar;
    this.titleShotsUiContainer = titleShotsUiContainer;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Uses the edit_title_dialog_fragment layout with attach off, then adds the root to parent only
   * when attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static EditTitleDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.edit_title_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTitleDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // If header_bar is missing, the break leaves id at R.id.header_bar, title_shots_ui_container
    // is never looked up, and the message names header_bar.
    missingId: {
      id = R.id.edit_title_dialog;
      LinearLayout editTitleDialog = (LinearLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (editTitleDialog == null) {
        break missingId;
      }

      id = R.id.header_bar;
      PopoverHeaderBar headerBar = (PopoverHeaderBar) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.title_shots_ui_container;
      FrameLayout titleShotsUiContainer = (FrameLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (titleShotsUiContainer == null) {
        break missingId;
      }

      // The root cast runs only after all three lookups succeed, so a root of the wrong type shows
      // up as ClassCastException rather than as a missing-view error.
      return new EditTitleDialogBinding((NestedScrollView) rootView, editTitleDialog, headerBar,
          titleShotsUiContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
