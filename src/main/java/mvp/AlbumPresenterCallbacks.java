/*
 * Events an album preview screen reports to its presenter, on top of ActivityPresenter.
 */
package mvp;

import activity.ActivityPresenter;

/**
 * Presenter behind an album preview screen: told of menu, checkbox and page changes.
 */
public interface AlbumPresenterCallbacks extends ActivityPresenter {
    void onMenuItemClick();

    void onCheckClick();

    void onPageChanged(int position);
}
