/*
 * Base screen for picking one of three quality levels. The stored value is read when the view is
 * created, and the matching row is marked selected in onStart. Each tap updates the highlight and
 * saves the new value through saveQuality. Subclasses decide where the value is stored and what
 * header text appears. A static label array, filled by Companion.getQualityLabel, is shared by
 * every instance.
 */
package settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.cytevo.android.sauce.R;

import app.binding.QualitySettingsBinding;

import logging.Logger2;

public abstract class QualityFragmentBase extends Fragment {

  private final String tag = "SettingsQualityFragment";

  /**
   * Set in onCreateView and cleared in onDestroyView, so getBinding is usable only while the view
   * exists.
   */
  private QualitySettingsBinding binding = null;

  // 0 = medium, 1 = high, 2 = max
  private int selection;

  private final QualitySettingsBinding getBinding() {
    return this.binding;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger2.i(tag, "onCreateView");

    QualitySettingsBinding binding = QualitySettingsBinding.inflate(inflater, container, false);
    this.binding = binding;

    LinearLayout root = binding.getRoot();

    binding.settingHeader.setText(this.getHelperText());

    binding.mediumItem.setOnClickListener((view) -> {
      onClick(view);
    });
    binding.highItem.setOnClickListener((view) -> {
      onClick(view);
    });
    binding.maxItem.setOnClickListener((view) -> {
      onClick(view);
    });

    // Falls back to 1 (high) when nothing is stored. This runs while the fragment is attached,
    // which subclasses that call requireContext need.
    selection = readQuality(1);

    return root;
  }

  public abstract String getHelperText();

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    binding = null;
  }

  @Override
  public void onStart() {
    Logger2.i(tag, "onStart");
    super.onStart();

    // Runs after onCreateView in the fragment lifecycle, so the binding and selection are both
    // ready here.
    updateSelectedState();
  }

  private void onClick(View view) {
    Logger2.i(tag, "onClick: view.id=" + view.getId());

    int id = view.getId();
    // An id matching none of the three leaves selection as it was, yet the rows are still redrawn
    // and the value saved.
    if (id == R.id.medium) {
      selection = 0;
    } else if (id == R.id.high) {
      selection = 1;
    } else if (id == R.id.max) {
      selection = 2;
    }

    updateSelectedState();
    persistSelection();
  }

  private void updateSelectedState() {
    Logger2.i(tag, "updateSelected: selection=" + selection);


    getBinding().mediumItem.setSelected(this.selection == 0);
    getBinding().highItem.setSelected(this.selection == 1);
    getBinding().maxItem.setSelected(this.selection == 2);
  }

  public abstract void saveQuality(int value);

  public abstract int readQuality(int defaultValue);

  private void persistSelection() {
    Logger2.i(tag, "persistChanges");
    saveQuality(selection);
  }

  public static final class Companion {

    private Companion() {}

    public final String getQualityLabel(Context context, int value) {
      // Only 0, 1 and 2 are accepted; 3 or -1 throws IllegalArgumentException.
      boolean inBounds = value >= 0 && value < 3;
      if (!inBounds) {
        throw new IllegalArgumentException("Value out of bounds".toString());
      } else {
        // The resource array is reloaded into the shared static field on every call. For value 2
        // the third entry is returned, and a null array or null entry gives an empty string.
        QualityFragmentBase.setQualityLabels(context.getResources().getStringArray(R.array.video_upload_quality));
        String[] labels = QualityFragmentBase.getQualityLabels();
        if (labels != null) {
          String label = labels[value];
          if (label != null) {
            return label;
          }
        }
        return "";
      }
    }

  }

  /**
   * Shared by all instances, and null until getQualityLabel or setQualityLabels sets it.
   */
  private static String[] qualityLabels;

  public static final String[] getQualityLabels() {
    return qualityLabels;
  }

  public static final void setQualityLabels(String[] labels) {
    qualityLabels = labels;
  }

  public static final QualityFragmentBase.Companion Companion = new QualityFragmentBase.Companion();
}
