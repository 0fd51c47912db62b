/*
 * Adapts Toast's hidden event, available from API 30, to InfoPresenter.DismissCallback by calling
 * onComplete when the toast disappears.
 */
package feedback;

import android.widget.Toast;

import logging.Logger2;

public final class ToastHiddenCallback extends Toast.Callback {
    final InfoPresenter.DismissCallback callback;

    ToastHiddenCallback(InfoPresenter.DismissCallback cb) {
        callback = cb;
    }

    @Override
    public void onToastHidden() {
        Logger2.verbose("InfoPresenter","showTransientMessageCompat: onToastHidden");
        callback.onComplete();
    }
}
