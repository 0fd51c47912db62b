/*
 * Binds the waitlist screen under a LinearLayout root: a header text, a RecyclerView, a search
 * field and a placeholder group with an image and a title. The search field is made of a
 * FrameLayout container, a TextInputLayout and a TextInputEditText, and there is also a plain View
 * named dummyFocus. inflate builds the tree, and bind resolves all nine ids in order, throwing
 * with the first missing id's resource name. The binding holds only references, so any change to
 * the layout's ids or view types must be matched here.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cytevo.android.sauce.R;

import androidx.viewbinding.ViewBindings;

public final class WaitlistBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed only as View, so any view type carrying id dummy_focus passes the lookup without a cast
   * failure.
   */
  @NonNull
  public final View dummyFocus;

  @NonNull
  public final LinearLayout emptyPlaceholder;

  @NonNull
  public final ImageView emptyPlaceholderImage;

  @NonNull
  public final TextView emptyPlaceholderTextTitle;

  @NonNull
  public final TextView waitlistHeaderText;

  @NonNull
  public final RecyclerView waitlistRecycler;

  @NonNull
  public final FrameLayout waitlistSearchContainer;

  /**
   * The edit text and its TextInputLayout are looked up separately by their own ids, so both must
   * be present in the tree.
   */
  @NonNull
  public final TextInputEditText waitlistSearchEditview;

  @NonNull
  public final TextInputLayout waitlistSearchTextinputlayout;

  private WaitlistBinding(@NonNull LinearLayout rootView, @NonNull View dummyFocus,
      @NonNull LinearLayout emptyPlaceholder, @NonNull ImageView emptyPlaceholderImage,
      @NonNull TextView emptyPlaceholderTextTitle, @NonNull TextView waitlistHeaderText,
      @NonNull RecyclerView waitlistRecycler, @NonNull FrameLayout waitlistSearchContainer,
      @NonNull TextInputEditText waitlistSearchEditview,
      @NonNull TextInputLayout waitlistSearchTextinputlayout) {
    this.rootView = rootView;
    this.dummyFocus = dummyFocus;
    this.emptyPlaceholder = emptyPlaceholder;
    this.emptyPlaceholderImage = emptyPlaceholderImage;
    this.emptyPlaceholderTextTitle = emptyPlaceholderTextTitle;
    this.waitlistHeaderText = waitlistHeaderText;
    this.waitlistRecycler = waitlistRecycler;
    this.waitlistSearchContainer = waitlistSearchContainer;
    this.waitlistSearchEditview = waitlistSearchEditview;
    this.waitlistSearchTextinputlayout = waitlistSearchTextinputlayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitlistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root. attachToParent true adds it to
    // parent, which must then be non-null.
    View root = inflater.inflate(R.layout.fragment_waitlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitlistBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is updated before each of the nine lookups, so after a break it names the first view
      // absent in this order, starting from dummy_focus.
      id = R.id.dummy_focus;
      View dummyFocus = ViewBindings.findChildViewById(rootView, id);
      if (dummyFocus == null) {
        break missingId;
      }

      id = R.id.empty_placeholder;
      LinearLayout emptyPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (emptyPlaceholder == null) {
        break missingId;
      }

      id = R.id.empty_placeholder_image;
      ImageView emptyPlaceholderImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyPlaceholderImage == null) {
        break missingId;
      }

      // InProgressBinding uses this id too. findChildViewById searches only under the given
      // rootView, so each binding gets the view from its own tree.
      id = R.id.empty_placeholder_text_title;
      TextView emptyPlaceholderTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyPlaceholderTextTitle == null) {
        break missingId;
      }

      id = R.id.waitlist_header_text;
      TextView waitlistHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (waitlistHeaderText == null) {
        break missingId;
      }

      id = R.id.waitlist_recycler;
      RecyclerView waitlistRecycler = ViewBindings.findChildViewById(rootView, id);
      if (waitlistRecycler == null) {
        break missingId;
      }

      id = R.id.waitlist_search_container;
      FrameLayout waitlistSearchContainer = ViewBindings.findChildViewById(rootView, id);
      if (waitlistSearchContainer == null) {
        break missingId;
      }

      id = R.id.waitlist_search_editview;
      TextInputEditText waitlistSearchEditview = ViewBindings.findChildViewById(rootView, id);
      if (waitlistSearchEditview == null) {
        break missingId;
      }

      id = R.id.waitlist_search_textinputlayout;
      TextInputLayout waitlistSearchTextinputlayout = ViewBindings.findChildViewById(rootView, id);
      if (waitlistSearchTextinputlayout == null) {
        break missingId;
      }

      // Argument order matches the constructor. Several parameters share the TextView or
      // LinearLayout type, so a swapped pair would compile and bind the wrong view.
      return new WaitlistBinding((LinearLayout) rootView, dummyFocus, emptyPlaceholder,
          emptyPlaceholderImage, emptyPlaceholderTextTitle, waitlistHeaderText, waitlistRecycler,
          waitlistSearchContainer, waitlistSearchEditview, waitlistSearchTextinputlayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
