package activity;

import androidx.lifecycle.w_2;

/**
 * Presenter with a lifecycle that can handle back requests.
 */
public interface ActivityPresenter extends w_2, BackPressHandler {
}
