/*
 * Binds the title and shot list layout: a LinearLayout root containing a title text field with its
 * input layout, a shot list container with its description, and a dummy focus view. inflate
 * produces the tree and passes it to bind. bind resolves seven views by id in field order, then
 * builds the binding or throws on the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.cytevo.android.sauce.R;

public final class TitleShotsUiBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View because bind stores the lookup result without a cast, so the dummy_focus
   * element may be of any view class.
   */
  @NonNull
  public final View dummyFocus;

  @NonNull
  public final FrameLayout shotListContainer;

  @NonNull
  public final TextView shotListDescription;

  @NonNull
  public final LinearLayout shotListGroup;

  @NonNull
  public final LinearLayout titleGroup;

  /**
   * Declared as EditText, so any EditText subclass with id title_text passes the cast in bind.
   */
  @NonNull
  public final EditText titleText;

  @NonNull
  public final TextInputLayout titleTextLayout;

  private TitleShotsUiBinding(@NonNull LinearLayout rootView, @NonNull View dummyFocus,
      @NonNull FrameLayout shotListContainer, @NonNull TextView shotListDescription,
      @NonNull LinearLayout shotListGroup, @NonNull LinearLayout titleGroup,
      @NonNull EditText titleText, @NonNull TextInputLayout titleTextLayout) {
    this.rootView = rootView;
    this.dummyFocus = dummyFocus;
    this.shotListContainer = shotListContainer;
    this.shotListDescription = shotListDescription;
    this.shotListGroup = shotListGroup;
    this.titleGroup = titleGroup;
    this.titleText = titleText;
    this.titleTextLayout = titleTextLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Calls inflate with attach off and performs addView itself when attachToParent is true, which
   * makes a non-null parent mandatory in that case. bind always gets the inflated root.
   */
  @NonNull
  public static TitleShotsUiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.title_shots_ui_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleShotsUiBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // With title_text absent, the five lookups before it succeed and the break fires with id equal
    // to R.id.title_text. title_text_layout is then never looked up.
    missingId: {
      id = R.id.dummy_focus;
      View dummyFocus = ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (dummyFocus == null) {
        break missingId;
      }

      id = R.id.shot_list_container;
      FrameLayout shotListContainer = (FrameLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (shotListContainer == null) {
        break missingId;
      }

      id = R.id.shot_list_description;
      TextView shotListDescription = (TextView) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (shotListDescription == null) {
        break missingId;
      }

      id = R.id.shot_list_group;
      LinearLayout shotListGroup = (LinearLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (shotListGroup == null) {
        break missingId;
      }

      id = R.id.title_group;
      LinearLayout titleGroup = (LinearLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (titleGroup == null) {
        break missingId;
      }

      id = R.id.title_text;
      EditText titleText = (EditText) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.title_text_layout;
      TextInputLayout titleTextLayout = (TextInputLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (titleTextLayout == null) {
        break missingId;
      }

      // The root cast is the last check, after all seven children have been found. A root that is
      // not a LinearLayout throws ClassCastException here.
      return new TitleShotsUiBinding((LinearLayout) rootView, dummyFocus, shotListContainer,
          shotListDescription, shotListGroup, titleGroup, titleText, titleTextLayout);
    }
    // Resolves the failing id to its resource name so the exception names the view, for example
    // with a name ending in "id/title_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
