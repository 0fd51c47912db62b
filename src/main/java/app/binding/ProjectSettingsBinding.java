/*
 * Binds the project settings layout, a SwipeRefreshLayout root holding buttons, switches, texts
 * and a list grouped into sections. inflate builds the tree and passes it to bind. bind resolves
 * twenty-one child views by id in field order and takes the root itself as swipeRefreshLayout. It
 * then builds the binding, or throws naming the first id it could not find. swipeRefreshLayout and
 * getRoot give callers the same root object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.view.ProgressButton;

public final class ProjectSettingsBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton addEditButton;

  @NonNull
  public final MaterialButton deleteProjectButton;

  @NonNull
  public final LinearLayout deleteProjectGroup;

  /**
   * Declared as the app's ProgressButton, and bind casts the found view to it. The element with id
   * duplicate_project_button must therefore be that class or a subclass, or binding fails with
   * ClassCastException.
   */
  @NonNull
  public final ProgressButton duplicateProjectButton;

  @NonNull
  public final LinearLayout duplicateProjectGroup;

  @NonNull
  public final MaterialButton leaveProjectButton;

  @NonNull
  public final LinearLayout leaveProjectGroup;

  @NonNull
  public final LinearLayout permissionsGroup;

  @NonNull
  public final TextView permissionsHeaderText;

  @NonNull
  public final LinearLayout projectSettingsContainer;

  @NonNull
  public final LinearLayout projectUploadsGroup;

  @NonNull
  public final SwitchMaterial projectUploadsSwitch;

  @NonNull
  public final RecyclerView recyclerPermissions;

  /**
   * The same object as rootView and as getRoot's result. bind takes it from the root by cast, not
   * by an id lookup.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final LinearLayout termsGroup;

  @NonNull
  public final TextView termsHeaderText;

  @NonNull
  public final TextView termsUrl;

  @NonNull
  public final ImageButton waitlistButton;

  @NonNull
  public final LinearLayout waitlistGroup;

  @NonNull
  public final TextView waitlistHeaderText;

  @NonNull
  public final ProgressBar waitlistProgress;

  @NonNull
  public final SwitchMaterial waitlistSwitch;

  /**
   * Stores the twenty-three references as given. The constructor is private and called only from
   * bind, which passes the root twice: first as rootView and again as swipeRefreshLayout.
   */
  private ProjectSettingsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton addEditButton, @NonNull MaterialButton deleteProjectButton,
      @NonNull LinearLayout deleteProjectGroup, @NonNull ProgressButton duplicateProjectButton,
      @NonNull LinearLayout duplicateProjectGroup, @NonNull MaterialButton leaveProjectButton,
      @NonNull LinearLayout leaveProjectGroup, @NonNull LinearLayout permissionsGroup,
      @NonNull TextView permissionsHeaderText, @NonNull LinearLayout projectSettingsContainer,
      @NonNull LinearLayout projectUploadsGroup, @NonNull SwitchMaterial projectUploadsSwitch,
      @NonNull RecyclerView recyclerPermissions, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull LinearLayout termsGroup, @NonNull TextView termsHeaderText,
      @NonNull TextView termsUrl, @NonNull ImageButton waitlistButton,
      @NonNull LinearLayout waitlistGroup, @NonNull TextView waitlistHeaderText,
      @NonNull ProgressBar waitlistProgress, @NonNull SwitchMaterial waitlistSwitch) {
    this.rootView = rootView;
    this.addEditButton = addEditButton;
    this.deleteProjectButton = deleteProjectButton;
    this.deleteProjectGroup = deleteProjectGroup;
    this.duplicateProjectButton = duplicateProjectButton;
    this.duplicateProjectGroup = duplicateProjectGroup;
    this.leaveProjectButton = leaveProjectButton;
    this.leaveProjectGroup = leaveProjectGroup;
    this.permissionsGroup = permissionsGroup;
    this.permissionsHeaderText = permissionsHeaderText;
    this.projectSettingsContainer = projectSettingsContainer;
    this.projectUploadsGroup = projectUploadsGroup;
    this.projectUploadsSwitch = projectUploadsSwitch;
    this.recyclerPermissions = recyclerPermissions;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.termsGroup = termsGroup;
    this.termsHeaderText = termsHeaderText;
    this.termsUrl = termsUrl;
    this.waitlistButton = waitlistButton;
    this.waitlistGroup = waitlistGroup;
    this.waitlistHeaderText = waitlistHeaderText;
    this.waitlistProgress = waitlistProgress;
    this.waitlistSwitch = waitlistSwitch;
  }

  /**
   * Returns the root passed to bind, the same reference held in swipeRefreshLayout.
   */
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates project_settings_fragment with attach off, so the result is the layout root, then
   * attaches it to parent only if asked. attachToParent true with a null parent fails at addView
   * with NullPointerException.
   */
  @NonNull
  public static ProjectSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.project_settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing id, or ClassCastException when a found
   * view or the root is not of its field's type. No partly filled binding is ever returned.
   */
  @NonNull
  public static ProjectSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block, skipping every later lookup and the
    // constructor. At that point id holds the id whose view was null, and the code after the block
    // turns it into the message.
    missingId: {
      // The first lookup: a layout missing add_edit_button is reported under that id even if other
      // ids are missing too.
      id = R.id.add_edit_button;
      MaterialButton addEditButton = (MaterialButton) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (addEditButton == null) {
        break missingId;
      }

      id = R.id.delete_project_button;
      MaterialButton deleteProjectButton = (MaterialButton) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (deleteProjectButton == null) {
        break missingId;
      }

      id = R.id.delete_project_group;
      LinearLayout deleteProjectGroup = (LinearLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (deleteProjectGroup == null) {
        break missingId;
      }

      id = R.id.duplicate_project_button;
      ProgressButton duplicateProjectButton = (ProgressButton) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (duplicateProjectButton == null) {
        break missingId;
      }

      id = R.id.duplicate_project_group;
      LinearLayout duplicateProjectGroup = (LinearLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (duplicateProjectGroup == null) {
        break missingId;
      }

      id = R.id.leave_project_button;
      MaterialButton leaveProjectButton = (MaterialButton) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (leaveProjectButton == null) {
        break missingId;
      }

      id = R.id.leave_project_group;
      LinearLayout leaveProjectGroup = (LinearLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (leaveProjectGroup == null) {
        break missingId;
      }

      id = R.id.permissions_group;
      LinearLayout permissionsGroup = (LinearLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (permissionsGroup == null) {
        break missingId;
      }

      id = R.id.permissions_header_text;
      TextView permissionsHeaderText = (TextView) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (permissionsHeaderText == null) {
        break missingId;
      }

      id = R.id.project_settings_container;
      LinearLayout projectSettingsContainer = (LinearLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (projectSettingsContainer == null) {
        break missingId;
      }

      id = R.id.project_uploads_group;
      LinearLayout projectUploadsGroup = (LinearLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (projectUploadsGroup == null) {
        break missingId;
      }

      id = R.id.project_uploads_switch;
      SwitchMaterial projectUploadsSwitch = (SwitchMaterial) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (projectUploadsSwitch == null) {
        break missingId;
      }

      id = R.id.recycler_permissions;
      RecyclerView recyclerPermissions = (RecyclerView) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (recyclerPermissions == null) {
        break missingId;
      }

      // Sitting between the recycler and terms lookups, this root cast runs only once the first
      // thirteen lookups have found their views. A root of another type throws ClassCastException
      // here, and the remaining eight ids are never checked.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.terms_group;
      LinearLayout termsGroup = (LinearLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (termsGroup == null) {
        break missingId;
      }

      id = R.id.terms_header_text;
      TextView termsHeaderText = (TextView) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (termsHeaderText == null) {
        break missingId;
      }

      id = R.id.terms_url;
      TextView termsUrl = (TextView) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (termsUrl == null) {
        break missingId;
      }

      id = R.id.waitlist_button;
      ImageButton waitlistButton = (ImageButton) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (waitlistButton == null) {
        break missingId;
      }

      id = R.id.waitlist_group;
      LinearLayout waitlistGroup = (LinearLayout) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (waitlistGroup == null) {
        break missingId;
      }

      id = R.id.waitlist_header_text;
      TextView waitlistHeaderText = (TextView) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (waitlistHeaderText == null) {
        break missingId;
      }

      id = R.id.waitlist_progress;
      ProgressBar waitlistProgress = (ProgressBar) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (waitlistProgress == null) {
        break missingId;
      }

      id = R.id.waitlist_switch;
      SwitchMaterial waitlistSwitch = (SwitchMaterial) ViewLookup.ViewFinder.findChildViewById(rootView, id);
      if (waitlistSwitch == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list, where the root appears both
      // first and fifteenth. Many parameters share a type, such as the LinearLayout groups and the
      // TextViews, so swapping two of them would still compile.
      return new ProjectSettingsBinding((SwipeRefreshLayout) rootView, addEditButton,
          deleteProjectButton, deleteProjectGroup, duplicateProjectButton, duplicateProjectGroup,
          leaveProjectButton, leaveProjectGroup, permissionsGroup, permissionsHeaderText,
          projectSettingsContainer, projectUploadsGroup, projectUploadsSwitch, recyclerPermissions,
          swipeRefreshLayout, termsGroup, termsHeaderText, termsUrl, waitlistButton, waitlistGroup,
          waitlistHeaderText, waitlistProgress, waitlistSwitch);
    }
    // For a missing terms_url, id is R.id.terms_url and getResourceName yields a
    // "package:id/terms_url" string. The thrown message is then "Missing required view with ID: "
    // followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
