/*
 * Abstract contract that holds a host object and declares the toolbar, menu, keyboard, view and
 * context operations BasePresenter forwards to. ActivityDelegate implements it for an Activity
 * host. The Listener carries back and menu-item clicks from the concrete delegate to its owner,
 * which registers it through setListener after initToolbar.
 */
package activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Delegate that implements the toolbar behavior of {@link
 * BasePresenter}.
 */
abstract class ToolbarDelegate<Host> {
    private Host host;

    public ToolbarDelegate(Host host) {
        this.host = host;
    }

    public Host getHost() {
        return this.host;
    }

    /**
     * Listener for toolbar actions.
     */
    interface Listener {
        void onBack();

        void onMenuItem(MenuItem item);
    }

    abstract void hideKeyboard();

    abstract Context getContext();

    abstract Menu getMenu();

    abstract MenuInflater getMenuInflater();

    abstract View getView();

    abstract void initToolbar();

    abstract void setNavigationIcon(int iconResId);

    abstract void setNavigationIcon(Drawable iconDrawable);

    abstract void setListener(Listener listener);

    abstract void setSubtitle(CharSequence message);

    abstract void setTitle(CharSequence title);
}
