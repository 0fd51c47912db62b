/*
 * Adapts a Snackbar's dismissal to InfoPresenter.DismissCallback, calling onComplete whatever
 * event dismissed it.
 */
package feedback;

import com.google.android.material.snackbar.Snackbar;

import logging.Logger2;

public final class SnackbarDismissCallback extends Snackbar.Callback {
    final InfoPresenter.DismissCallback callback;

    SnackbarDismissCallback(InfoPresenter.DismissCallback cb) {
        callback = cb;
    }
    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        Logger2.verbose("InfoPresenter","showTransientMessage: onDismissed");
        callback.onComplete();
    }
}
