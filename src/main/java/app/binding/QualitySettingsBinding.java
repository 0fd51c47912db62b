/*
 * Binds the quality settings layout: a LinearLayout root holding a header, a field group and three
 * TransferQualityItem rows. bind resolves the ids high, max, medium, setting_fields and
 * setting_header in that order and fails on the first missing one. It maps the three rows to
 * fields whose names add an Item suffix.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.settings.TransferQualityItem;

import androidx.viewbinding.ViewBindings;

public final class QualitySettingsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TransferQualityItem highItem;

  @NonNull
  public final TransferQualityItem maxItem;

  @NonNull
  public final TransferQualityItem mediumItem;

  /**
   * settingFields is found by lookup among the root's descendants, so it is a separate child
   * group, not the root, even though both are LinearLayouts.
   */
  @NonNull
  public final LinearLayout settingFields;

  @NonNull
  public final TextView settingHeader;

  private QualitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TransferQualityItem highItem, @NonNull TransferQualityItem maxItem,
      @NonNull TransferQualityItem mediumItem, @NonNull LinearLayout settingFields,
      @NonNull TextView settingHeader) {
    this.rootView = rootView;
    this.highItem = highItem;
    this.maxItem = maxItem;
    this.mediumItem = mediumItem;
    this.settingFields = settingFields;
    this.settingHeader = settingHeader;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QualitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, then added to parent only when attachToParent is true,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_settings_quality, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QualitySettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The locals high, max and medium are passed to the constructor in that order and land in
      // highItem, maxItem and mediumItem. All three share one type, so changing the argument order
      // would compile and silently swap rows.
      id = R.id.high;
      TransferQualityItem high = ViewBindings.findChildViewById(rootView, id);
      if (high == null) {
        break missingId;
      }

      id = R.id.max;
      TransferQualityItem max = ViewBindings.findChildViewById(rootView, id);
      if (max == null) {
        break missingId;
      }

      id = R.id.medium;
      TransferQualityItem medium = ViewBindings.findChildViewById(rootView, id);
      if (medium == null) {
        break missingId;
      }

      id = R.id.setting_fields;
      LinearLayout settingFields = ViewBindings.findChildViewById(rootView, id);
      if (settingFields == null) {
        break missingId;
      }

      id = R.id.setting_header;
      TextView settingHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingHeader == null) {
        break missingId;
      }

      return new QualitySettingsBinding((LinearLayout) rootView, high, max, medium, settingFields,
          settingHeader);
    }
    // For example, a layout lacking the medium row throws here with medium's full resource name,
    // even if setting_fields is also absent, because medium is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
