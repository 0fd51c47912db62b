/*
 * Base for full-screen dialog fragments whose layout, chosen by a Style, carries a toolbar with a
 * close button. onCreate applies the full-screen theme, and onCreateView inflates the layout for
 * the style and can hide the tribal_stripe view. onViewCreated wires the toolbar's navigation icon
 * to onCloseRequested, and onStart stretches the window. The title setters look the toolbar up in
 * the view, so they do nothing before the view exists.
 */
package app.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

public abstract class BaseToolbarDialogFragment extends DialogFragment {
    private final Style style;
    private final boolean hideTribalStripe;

    // Default-argument bridge: bit 2 of mask means hideTribalStripe was left out
    public BaseToolbarDialogFragment(Style style, boolean hideTribalStripe, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(style, (mask & 2) != 0 ? false : hideTribalStripe);
    }

    public BaseToolbarDialogFragment(Style style, boolean hideTribalStripe) {
        Intrinsics.checkNotNullParameter(style, "style");
        this.style = style;
        this.hideTribalStripe = hideTribalStripe;
    }

    /**
     * Null before the view is created, after it is destroyed, or when the layout has no toolbar
     * id.
     */
    public final Toolbar getToolbar() {
        View view = getView();
        return view != null ? (Toolbar) view.findViewById(R.id.toolbar) : null;
    }

    /**
     * Overridable hook called from the toolbar's close button; by default it dismisses the dialog.
     */
    public void onCloseRequested() {
        dismiss();
    }

    public final void setTitleRes(int titleRes) {
        Context context = getContext();
        // Without a context, for example when the fragment is detached, the title is set to null.
        setTitleText(context != null ? context.getString(titleRes) : null);
    }

    public final void setTitleText(String title) {
        // FIXED_COLLAPSED puts the title on the Toolbar itself. The other two styles set it on the
        // CollapsingToolbarLayout instead.
        if (this.style == Style.FIXED_COLLAPSED) {
            Toolbar toolbar = getToolbar();
            if (toolbar != null) {
                toolbar.setTitle(title);
            }
        } else {
            View view = getView();
            CollapsingToolbarLayout it = view != null ? (CollapsingToolbarLayout) view.findViewById(R.id.toolbar_layout) : null;
            if (it != null) {
                CollapsingToolbarLayout it2 = it;
                it2.setTitle(title);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the theme overlay changes the dialog's
        // look.
        setStyle(0, R.style.AppMaterialAlertDialogThemeOverlay_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        int i = 0;
        // Maps each Style to its layout. The default branch is reached only by an enum value not
        // listed here.
        switch (this.style) {
            case COLLAPSING:
                i = R.layout.dialog_single_fragment_collapsing;
                break;
            case FIXED_EXPANDED:
                i = R.layout.dialog_single_fragment_expanded;
                break;
            case FIXED_COLLAPSED:
                i = R.layout.dialog_single_fragment_collapsed;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        int layoutToUse = i;
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View v = inflater.inflate(layoutToUse, container, false);
        if (this.hideTribalStripe) {
            View it2 = v != null ? v.findViewById(R.id.tribal_stripe) : null;
            if (it2 != null) {
                it2.setVisibility(View.GONE);
            }
        }
        return v;
    }

    @Override
    public void onStart() {
        Window it;
        super.onStart();

        // set the width and height of the dialog
        Dialog it2 = getDialog();
        if (it2 != null && (it = it2.getWindow()) != null) {
            // -1 is MATCH_PARENT for both width and height, so the dialog fills the screen. This
            // runs in onStart because the dialog window exists only after the dialog is created.
            it.setLayout(-1, -1);
        }
        Dialog it3 = getDialog();
        Window it4 = it3 != null ? it3.getWindow() : null;
        if (it4 != null) {
            Window it5 = it4;
            // 16 is SOFT_INPUT_ADJUST_RESIZE, so the content resizes to stay above the keyboard.
            it5.setSoftInputMode(16);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24);
            toolbar.setNavigationContentDescription(R.string.cancel);
            // A zero inset places the title right next to the close icon.
            toolbar.setContentInsetStartWithNavigation(0);
            toolbar.setNavigationOnClickListener(view12 -> BaseToolbarDialogFragment.onNavigationClicked(this, view12));
        }
    }

    private static final void onNavigationClicked(BaseToolbarDialogFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.onCloseRequested();
    }

    public enum Style {
        COLLAPSING,
        FIXED_COLLAPSED,
        FIXED_EXPANDED
    }
}
