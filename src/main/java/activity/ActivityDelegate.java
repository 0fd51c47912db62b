/*
 * Adapts a plain Activity to the ToolbarDelegate contract. It captures the content view at
 * construction, looks up the toolbar by resource id when initToolbar is called, and relays toolbar
 * menu and navigation clicks to whatever Listener was set. Title, subtitle and menu calls only
 * take effect after setToolbar has stored a non-null toolbar. Before that they do nothing, and
 * getMenu returns null.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import album.AlbumResourceIds;
import album.VideoSource;

class ActivityDelegate extends ToolbarDelegate<Activity> {
    private View rootView;
    private Drawable navigationIcon;
    private Toolbar toolbar;
    private Listener listener;

    ActivityDelegate(Activity activity) {
        super(activity);
        // Captured once. getView returns this view, and BasePresenter uses it as the anchor for
        // the messages it shows.
        this.rootView = activity.findViewById(android.R.id.content);
    }

    private boolean onMenuItemClick(MenuItem item) {
        if (this.listener != null) {
            this.listener.onMenuItem(item);
        }
        // Returns true in every case, so the click counts as handled even when no listener is set.
        return true;
    }

    private void onNavigationClick(View v) {
        if (this.listener != null) {
            this.listener.onBack();
        }
    }

    @Override
    void hideKeyboard() {
        Activity activity = getHost();
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        View currFocus = activity.getCurrentFocus();
        if (currFocus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(currFocus.getWindowToken(), 0);
            }
        }
    }

    @Override
    Context getContext() {
        return getHost();
    }

    @Override
    Menu getMenu() {
        return toolbar == null ? null : toolbar.getMenu();
    }

    @Override
    MenuInflater getMenuInflater() {
        // A new inflater is built on each call, bound to the activity context.
        return new androidx.appcompat.view.SupportMenuInflater(getContext());
    }

    @Override
    View getView() {
        return rootView;
    }

    @Override
    void initToolbar() {
        setToolbar(getHost().findViewById(AlbumResourceIds.toolbar));
    }

    @Override
    void setNavigationIcon(int iconResId) {
        setNavigationIcon(ContextCompat.getDrawable(getContext(), iconResId));
    }

    @Override
    void setNavigationIcon(Drawable iconDrawable) {
        // The drawable is stored even when no toolbar exists yet.
        this.navigationIcon = iconDrawable;
        if (this.toolbar != null) {
            this.toolbar.setNavigationIcon(iconDrawable);
        }
    }

    @Override
    void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    final void setSubtitle(CharSequence subtitle) {
        if (this.toolbar != null) {
            this.toolbar.setSubtitle(subtitle);
            // Also announces the subtitle, so accessibility services report the change.
            this.toolbar.announceForAccessibility(subtitle);
        }
    }

    @Override
    final void setTitle(CharSequence title) {
        if (this.toolbar != null) {
            this.toolbar.setTitle(title);
        }
    }

    void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        Activity host = getHost();
        if (this.toolbar != null) {
            // Seeds the toolbar title from the activity's own title.
            setTitle(host.getTitle());
            this.toolbar.setOnMenuItemClickListener(item ->
                    ActivityDelegate.this.onMenuItemClick(item));
            this.toolbar.setNavigationOnClickListener(v ->
                    ActivityDelegate.this.onNavigationClick(v));
            this.toolbar.setNavigationContentDescription(VideoSource.navigationDescription);

            // Replaces any icon stored earlier with the toolbar's current icon, so the field
            // reflects the toolbar after this call.
            this.navigationIcon = this.toolbar.getNavigationIcon();
        }
    }
}
