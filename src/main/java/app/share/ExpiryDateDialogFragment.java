/*
 * Shows a date picker inside a toolbar dialog and reports the chosen future date to a registered
 * listener. newInstance packs an optional starting date into the fragment arguments, and onCreate
 * reads them into selectedDate or falls back to the day after today. onCreateView builds the
 * picker from selectedDate, and onDateChanged keeps that date in step with the picker.
 * onViewCreated wires the toolbar save item. Save hands selectedDate to the listener, Remove
 * reports removal, and both then dismiss the dialog.
 */
package app.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.appcompat.widget.Toolbar;

import com.cytevo.android.sauce.R;

import app.binding.FragmentExpiryDateBinding;

import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

import app.permission.BaseToolbarDialogFragment;

/**
 * selectedDate is created in onCreate and is the one mutable date shared by setupDatePicker,
 * onDateChanged and handleSave; hasInitialDate only decides whether Remove is offered.
 */
public final class ExpiryDateDialogFragment extends BaseToolbarDialogFragment implements DatePicker.OnDateChangedListener {
    private FragmentExpiryDateBinding binding;
    /**
     * True only when onCreate found a starting date in the arguments.
     */
    private boolean hasInitialDate;
    /**
     * Null until setOnSelectListener is called; with no listener both handlers skip the callback
     * but still dismiss.
     */
    private ExpiryDateListener listener;
    /**
     * Its time of day stays the moment onCreate ran, because the later set(year, month, day) calls
     * replace only the date fields.
     */
    private Calendar selectedDate;
    private final String tag = "ExpiryDateDialogFragment";
    public static final ExpiryDateCompanion Companion = new ExpiryDateCompanion();

    public interface ExpiryDateListener {
        void onDateRemoved();

        /**
         * Receives the same Calendar object held in selectedDate, so later changes to the
         * fragment's date would show through it.
         */
        void onDateSaved(Calendar calendar);
    }

    public ExpiryDateDialogFragment() {
        super(BaseToolbarDialogFragment.Style.FIXED_EXPANDED, false, 2, null);
    }

    public static final class ExpiryDateCompanion {
        private ExpiryDateCompanion() {
        }

        /**
         * Stores the day, zero-based month and year as separate ints. A null calendar leaves the
         * fragment without arguments, which onCreate treats as having no starting date. For
         * example, day 15 of the third month is stored as day 15, month 2.
         */
        public final ExpiryDateDialogFragment newInstance(Calendar calendar) {
            ExpiryDateDialogFragment expiryDateDialogFragment = new ExpiryDateDialogFragment();
            if (calendar != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("initial_date_day", calendar.get(Calendar.DAY_OF_MONTH));
                bundle.putInt("initial_date_month", calendar.get(2));
                bundle.putInt("initial_date_year", calendar.get(Calendar.YEAR));
                expiryDateDialogFragment.setArguments(bundle);
            }
            return expiryDateDialogFragment;
        }
    }

    public final void setOnSelectListener(ExpiryDateListener expiryDateListener) {
        // A null argument throws here, so the listener field is only ever cleared by never setting
        // it.
        Intrinsics.checkNotNullParameter(expiryDateListener, "listener");
        Logger2.info(this.tag, "setOnSelectListener");
        this.listener = expiryDateListener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger2.info(this.tag, "onCreate");
        // Each call returns a new Calendar, so this fragment's edits never reach another instance.
        Calendar instance = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "getInstance()");
        this.selectedDate = instance;
        Bundle arguments = getArguments();
        Integer num = null;
        // Bundle.getInt answers 0 for an absent key, so whenever arguments exist all three values
        // are non-null; only a missing Bundle leads to the fallback branch.
        Integer valueOf = arguments != null ? Integer.valueOf(arguments.getInt("initial_date_day")) : null;
        Bundle arguments2 = getArguments();
        Integer valueOf2 = arguments2 != null ? Integer.valueOf(arguments2.getInt("initial_date_month")) : null;
        Bundle arguments3 = getArguments();
        if (arguments3 != null) {
            num = Integer.valueOf(arguments3.getInt("initial_date_year"));
        }
        if (valueOf == null || valueOf2 == null || num == null) {
            Logger2.info(this.tag, "onCreate: defaulting to 'tomorrow'");
            Calendar calendar = this.selectedDate;
            if (calendar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("selectedDate");
                calendar = null;
            }
            // Field 5 is DAY_OF_MONTH, so this moves today forward one day, rolling over the month
            // or year as needed.
            calendar.add(5, 1);
            this.hasInitialDate = false;
            return;
        }
        Logger2.info(this.tag, "onCreate: day=" + valueOf + "; month=" + valueOf2 + "; year=" + num);
        Calendar calendar2 = this.selectedDate;
        if (calendar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedDate");
            calendar2 = null;
        }
        // Calendar months are zero-based both in the arguments and in set, so the stored month
        // index is used unchanged.
        calendar2.set(num.intValue(), valueOf2.intValue(), valueOf.intValue());
        this.hasInitialDate = true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        Logger2.info(this.tag, "onCreateView");
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        Intrinsics.checkNotNull(onCreateView);
        View findViewById = onCreateView.findViewById(R.id.activity_single_fragment_content);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view!!.findViewById(R.id\u2026_single_fragment_content)");
        // The dialog content is inflated into the base layout's container with attachToRoot true,
        // and the base view, not the binding root, is returned.
        this.binding = FragmentExpiryDateBinding.inflate(layoutInflater, (ViewGroup) findViewById, true);
        // 0 and 4 are View.VISIBLE and View.INVISIBLE; INVISIBLE keeps the button's space in the
        // layout when there is no date to remove.
        getBinding().removeButton.setVisibility(this.hasInitialDate ? 0 : 4);
        // Must run after binding is assigned, because setupDatePicker reads its views through
        // getBinding.
        setupDatePicker();
        getBinding().removeButton.setOnClickListener(view -> onRemoveButtonClick(this, view));
        return onCreateView;
    }

    private static final void onRemoveButtonClick(ExpiryDateDialogFragment expiryDateDialogFragment, View view) {
        Intrinsics.checkNotNullParameter(expiryDateDialogFragment, "this$0");
        expiryDateDialogFragment.handleRemove();
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int i, int i2, int i3) {
        Logger2.info(this.tag, "onDateChanged: dayOfMonth=" + i3 + "; monthOfYear=" + i2 + "; year=" + i);
        Calendar calendar = this.selectedDate;
        if (calendar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedDate");
            calendar = null;
        }
        // Keeps selectedDate equal to what the picker shows, so Save reports the last choice
        // without reading the picker again.
        calendar.set(i, i2, i3);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding makes any later getBinding call throw instead of touching a
        // destroyed view.
        this.binding = null;
    }

    @Override
    public void onResume() {
        Logger2.info(this.tag, "onResume");
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        View saveView;
        Intrinsics.checkNotNullParameter(view, "view");
        Logger2.info(this.tag, "onViewCreated");
        super.onViewCreated(view, bundle);
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.save_text_menu);
        }
        Toolbar toolbar2 = getToolbar();
        if (toolbar2 != null) {
            // The save view is looked up only after the menu is inflated, and the click is bound
            // directly to that view; with no toolbar nothing is wired and Save cannot fire.
            saveView = toolbar2.findViewById(R.id.save);
        } else {
            saveView = null;
        }
        if (saveView != null) {
            saveView.setOnClickListener(view2 -> onSaveButtonClick(this, view2));
        }
        setTitleRes(R.string.share_expiry_date);
    }

    private static final void onSaveButtonClick(ExpiryDateDialogFragment expiryDateDialogFragment, View view) {
        Intrinsics.checkNotNullParameter(expiryDateDialogFragment, "this$0");
        expiryDateDialogFragment.handleSave();
    }

    private final void setupDatePicker() {
        Calendar instance = Calendar.getInstance();
        // The earliest selectable day is one day ahead of now, matching the fallback in onCreate.
        instance.add(5, 1);
        DatePicker datePicker = getBinding().datePicker;
        datePicker.setMinDate(instance.getTimeInMillis());
        Calendar calendar = this.selectedDate;
        Calendar calendar2 = null;
        if (calendar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedDate");
            calendar = null;
        }
        // Fields 1 and 2 are YEAR and MONTH.
        int i = calendar.get(1);
        Calendar calendar3 = this.selectedDate;
        if (calendar3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedDate");
            calendar3 = null;
        }
        int i2 = calendar3.get(2);
        Calendar calendar4 = this.selectedDate;
        if (calendar4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedDate");
        } else {
            calendar2 = calendar4;
        }
        // Passing this as the listener routes each user change to onDateChanged.
        datePicker.init(i, i2, calendar2.get(Calendar.DAY_OF_MONTH), this);
    }

    private final FragmentExpiryDateBinding getBinding() {
        FragmentExpiryDateBinding fragmentExpiryDateBinding = this.binding;
        // Valid only between onCreateView and onDestroyView; outside that window checkNotNull
        // throws.
        Intrinsics.checkNotNull(fragmentExpiryDateBinding);
        return fragmentExpiryDateBinding;
    }

    private final void handleRemove() {
        Logger2.info(this.tag, "onRemoveClicked");
        ExpiryDateListener expiryDateListener = this.listener;
        if (expiryDateListener != null) {
            expiryDateListener.onDateRemoved();
        }
        dismiss();
    }

    private final void handleSave() {
        Logger2.info(this.tag, "onSaveClicked");
        ExpiryDateListener expiryDateListener = this.listener;
        if (expiryDateListener != null) {
            Calendar calendar = this.selectedDate;
            if (calendar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("selectedDate");
                calendar = null;
            }
            expiryDateListener.onDateSaved(calendar);
        }
        dismiss();
    }
}
