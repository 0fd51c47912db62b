/*
 * Binds the direct invitees dialog layout, whose LinearLayout root holds a search field, a header
 * bar, an empty placeholder and a RecyclerView. inflate creates the tree and delegates to bind.
 * bind resolves six child views by id and takes the root itself as containerLayout. It then
 * constructs the binding, or throws naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.view.PopoverHeaderBar;

public final class DirectInviteesFullDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText directsSearchEditView;

  @NonNull
  public final TextInputLayout directsSearchLayout;

  /**
   * Kept as a plain View: bind assigns the lookup result with no cast, so any view type carrying
   * the dummy_focus id is accepted.
   */
  @NonNull
  public final View dummyFocus;

  @NonNull
  public final LinearLayout emptyPlaceholder;

  @NonNull
  public final PopoverHeaderBar headerBar;

  /**
   * The same object as rootView and the value returned by getRoot, cast to LinearLayout; it is
   * never looked up by id.
   */
  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final RecyclerView inviteeFullRecycler;

  private DirectInviteesFullDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText directsSearchEditView,
      @NonNull TextInputLayout directsSearchLayout, @NonNull View dummyFocus,
      @NonNull LinearLayout emptyPlaceholder, @NonNull PopoverHeaderBar headerBar,
      @NonNull LinearLayout containerLayout, @NonNull RecyclerView inviteeFullRecycler) {
    this.rootView = rootView;
    this.directsSearchEditView = directsSearchEditView;
    this.directsSearchLayout = directsSearchLayout;
    this.dummyFocus = dummyFocus;
    this.emptyPlaceholder = emptyPlaceholder;
    this.headerBar = headerBar;
    this.containerLayout = containerLayout;
    this.inviteeFullRecycler = inviteeFullRecycler;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Forces attach off during inflation and calls addView itself when asked, so bind always
   * receives the layout root. In that case attachToParent true needs a non-null parent.
   */
  @NonNull
  public static DirectInviteesFullDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.direct_invitees_full_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DirectInviteesFullDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Lookups run in field order. The first null breaks out of this block, leaving id set to the
    // failed lookup so the code after the block can name that view.
    missingId: {
      id = R.id.directs_search_editview;
      TextInputEditText directsSearchEditView = (TextInputEditText) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (directsSearchEditView == null) {
        break missingId;
      }

      id = R.id.directs_search_textinputlayout;
      TextInputLayout directsSearchLayout = (TextInputLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (directsSearchLayout == null) {
        break missingId;
      }

      id = R.id.dummy_focus;
      View dummyFocus = ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (dummyFocus == null) {
        break missingId;
      }

      id = R.id.empty_placeholder;
      LinearLayout emptyPlaceholder = (LinearLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (emptyPlaceholder == null) {
        break missingId;
      }

      id = R.id.header_bar;
      PopoverHeaderBar headerBar = (PopoverHeaderBar) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      // This cast needs no lookup and cannot yield null. If the root is not a LinearLayout it
      // throws ClassCastException here, after the five lookups above have already succeeded.
      LinearLayout containerLayout = (LinearLayout) rootView;

      id = R.id.invitee_full_recycler;
      RecyclerView inviteeFullRecycler = (RecyclerView) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (inviteeFullRecycler == null) {
        break missingId;
      }

      return new DirectInviteesFullDialogBinding((LinearLayout) rootView, directsSearchEditView,
          directsSearchLayout, dummyFocus, emptyPlaceholder, headerBar, containerLayout,
          inviteeFullRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
