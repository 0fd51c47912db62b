/*
 * Wires an activity's toolbar to a presenter. The constructor initialises the toolbar through an
 * ActivityDelegate, builds the menu, routes navigation and menu clicks to the presenter or to
 * overridable hooks, and observes the presenter's lifecycle so that resume, pause, stop and
 * destroy reach the matching hooks. Subclasses override the empty hooks, while the final helpers
 * forward titles, icons, resources and messages to the delegate. Because createMenu runs inside
 * this constructor, onCreateMenu is called before any subclass constructor body or field
 * initialiser has run.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import feedback.InfoPresenter;
import feedback.Message2;

/**
 * Binds a {@link ToolbarDelegate} to a presenter and forwards
 * toolbar clicks and lifecycle events to it.
 */
public abstract class BasePresenter<Presenter extends ActivityPresenter> {
    private ToolbarDelegate delegate;
    private Presenter presenter;

    public BasePresenter(Activity activity, Presenter presenter) {
        this(new ActivityDelegate(activity), presenter);
    }

    private BasePresenter(ToolbarDelegate delegate, Presenter presenter) {
        this.delegate = delegate;
        this.presenter = presenter;
        // initToolbar must come before createMenu because the menu comes from the toolbar. With no
        // toolbar, getMenu returns null and onCreateMenu is skipped.
        this.delegate.initToolbar();
        createMenu();
        this.delegate.setListener(new ToolbarDelegate.Listener() {
            @Override
            public void onBack() {
                BasePresenter.this.getPresenter().onBackRequested();
            }

            @Override
            public void onMenuItem(MenuItem item) {
                BasePresenter.this.handleMenuItem(item);
            }
        });
        // The observer is not removed here. The presenter's lifecycle drives it, so for example
        // ON_DESTROY leads to hideKeyboard and then onDestroyed.
        getPresenter().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) ->
                    BasePresenter.this.onLifecycleEvent(owner, event));
    }

    /**
     * Return true to handle the up item yourself. The default false turns it into a back request
     * on the presenter.
     */
    protected boolean consumeNavigateUp() {
        return false;
    }

    protected void onCreateMenu(Menu menu) {
    }

    protected void onDestroyed() {
    }

    protected void onMenuItemSelected(MenuItem item) {
    }

    protected void onPaused() {
    }

    protected void onResumed() {
    }

    protected void onStopped() {
    }

    public final int getColor(int resId) {
        return ContextCompat.getColor(this.delegate.getContext(), resId);
    }

    protected Context getContext() {
        return this.delegate.getContext();
    }

    public final Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(this.delegate.getContext(), resId);
    }

    protected final MenuInflater getMenuInflater() {
        return this.delegate.getMenuInflater();
    }

    public final Presenter getPresenter() {
        return this.presenter;
    }

    protected Resources getResources2() {
        return getContext().getResources();
    }

    public final String getString2(int resId) {
        return getContext().getString(resId);
    }

    protected final void hideKeyboard() {
        this.delegate.hideKeyboard();
    }

    protected final void createMenu() {
        Menu menu = this.delegate.getMenu();
        if (menu != null) {
            onCreateMenu(menu);
        }
    }

    private void handleMenuItem(MenuItem item) {
        // android.R.id.home is the up item. It goes through consumeNavigateUp instead of
        // onMenuItemSelected.
        if (item.getItemId() == android.R.id.home) {
            if (!consumeNavigateUp()) {
                getPresenter().onBackRequested();
            }
        } else {
            onMenuItemSelected(item);
        }
    }

    /**
     * ON_CREATE and ON_START match no branch and reach no hook.
     */
    private void onLifecycleEvent(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            onResume();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            onPause();
        } else if (event == Lifecycle.Event.ON_STOP) {
            onStop();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            onDestroy();
        }
    }

    private void onDestroy() {
        // The keyboard is hidden before the subclass hook runs, so it does not stay open past the
        // destroyed screen.
        hideKeyboard();
        onDestroyed();
    }

    private void onStop() {
        onStopped();
    }

    private void onPause() {
        onPaused();
    }

    private void onResume() {
        onResumed();
    }

    protected final void setNavigationIcon(int iconResId) {
        this.delegate.setNavigationIcon(iconResId);
    }

    protected final void setNavigationIcon(Drawable iconDrawable) {
        this.delegate.setNavigationIcon(iconDrawable);
    }

    public final void setSubtitle(String message) {
        this.delegate.setSubtitle(message);
    }

    public final void setTitle(String title) {
        this.delegate.setTitle(title);
    }

    public void showMessage(CharSequence message) {
        // Shown as prominent info anchored on the activity's content view. The message must be
        // non-null because toString is called on it.
        InfoPresenter.presentInView(getContext(), this.delegate.getView(), message.toString(), Message2.MessageLevel.INFO_PROMINENT);
    }

    public void showMessageRes(int resId) {
        InfoPresenter.presentIdInView(getContext(), this.delegate.getView(), resId, Message2.MessageLevel.INFO_PROMINENT);
    }
}
