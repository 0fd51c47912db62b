/*
 * Abstract view of an album preview screen. It extends BasePresenter bound to
 * AlbumPresenterCallbacks, so the activity and presenter come from the super constructor.
 * Subclasses draw each state the presenter pushes: widget styling, pager adapter, current page,
 * caption, selection check, bottom bar and complete button text.
 */
package mvp;

import android.app.Activity;

import com.yanzhenjie.album.api.widget.Widget;

import activity.BasePresenter;
import app.album.ui.MediaPagerAdapter;

/**
 * View side of an album preview screen; its presenter is an AlbumPresenterCallbacks.
 */
public abstract class AlbumViewBase<Data> extends BasePresenter<AlbumPresenterCallbacks> {
    public AlbumViewBase(Activity activity, AlbumPresenterCallbacks presenter) {
        super(activity, presenter);
    }

    public abstract void setupWidget(Widget widget, boolean hasCameraFeature);

    /**
     * The adapter shares the Data type parameter, so the view and its pages agree on the item
     * type.
     */
    public abstract void setImageAdapter(MediaPagerAdapter<Data> adapter);

    public abstract void setCurrentPosition(int position);

    public abstract void setCaptionVisible(boolean visibility);

    public abstract void setCaption(String caption);

    public abstract void setSelected(boolean selected);

    public abstract void setBottomBarVisible(boolean visibility);

    public abstract void setCheckContainerVisible(boolean visibility);

    public abstract void setCompleteText(String title);
}
