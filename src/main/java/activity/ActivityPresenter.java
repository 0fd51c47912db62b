package activity;

import androidx.lifecycle.LifecycleOwner;

/**
 * Presenter with a lifecycle that can handle back requests.
 */
public interface ActivityPresenter extends LifecycleOwner, BackPressHandler {
}
