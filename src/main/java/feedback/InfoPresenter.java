/*
 * Routes a user-facing message to a surface chosen by where it was raised and by its severity.
 * Entry points accept a Fragment, FragmentActivity, View or plain Context, with the message as
 * text or a string resource. Resource variants resolve the strings, text variants wrap them in a
 * Message2, and the path ends in presentMessage with a host view. There, INFO and INFO_PROMINENT
 * become a customised Snackbar, while ACKNOWLEDGE becomes a modal error dialog. Messages from
 * detached fragments or destroyed activities are logged and dropped, and a non-activity Context
 * falls back to a Toast or dialog.
 */
package feedback;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.internal.Intrinsics;

import core.LayoutIds;
import app.core2.StockImageProvider;
import core.StringIds;

import logging.Logger2;

public final class InfoPresenter {

    private final static String TAG = "InfoPresenter";

    /**
     * Single shared instance. The class holds no per-call state, so the static entry points call
     * through it.
     */
    public static final InfoPresenter instance = new InfoPresenter();


    /**
     * Private, so instance is the only object of this class.
     */
    private InfoPresenter() {
    }


// region Defaults

    // Default-argument bridges: each set bit in mask replaces the matching argument with its default
    public static void presentIdInView$default(Context fromContext, View fromView, int message, Message2.MessageLevel severity,
                                               Integer nullableTitle, DismissCallback dialogListener, int mask, Object unused) {
        // Bit 8 is the severity, 0x10 the title and 0x20 the listener. For example, mask 0x38
        // yields INFO with no title and no listener.
        presentIdInView(fromContext, fromView, message, (mask & 8) != 0 ? Message2.MessageLevel.INFO : severity,
                (mask & 0x10) != 0 ? null : nullableTitle, (mask & 0x20) != 0 ? null : dialogListener);
    }

    public static void presentInView$default(Context fromContext, View fromView, String message, Message2.MessageLevel severity,
                                             String nullableTitle, DismissCallback dialogListener, int mask, Object unused) {
        presentInView(fromContext, fromView, message, (mask & 8) != 0 ? Message2.MessageLevel.INFO : severity,
                (mask & 0x10) != 0 ? null : nullableTitle, (mask & 0x20) != 0 ? null : dialogListener);
    }

    public static void presentIdInView(Context fromContext, View fromView, int message) {
        // 56 is 0x38, so severity, title and listener all take their defaults: the text shows as
        // an INFO snackbar with no dismiss callback.
        presentIdInView$default(fromContext, fromView, message, null, null, null, 56, null);
    }

    public static void presentIdInView(Context fromContext, View fromView, int message, Message2.MessageLevel severity) {
        // 48 is 0x30: the caller's severity is kept, and the title and listener default to null.
        presentIdInView$default(fromContext, fromView, message, severity, null, null, 48, null);
    }

    public static void presentInView(Context fromContext, View fromView, String message, Message2.MessageLevel severity) {
        presentInView$default(fromContext, fromView, message, severity, null, null, 48, null);
    }

    public static void presentForFragmentById(Fragment fromFragment, int message) {
        // 28 is 0x1C in this bridge's numbering (4 severity, 8 title, 0x10 listener), so all three
        // take defaults. The activity and compat overloads below use the same layout.
        presentForFragmentById$default(fromFragment, message, null, null, null, 28, null);
    }

    public static void presentForFragmentById(Fragment fromFragment, int message, Message2.MessageLevel severity) {
        // 24 is 0x18: the severity is kept, and the title and listener become null.
        presentForFragmentById$default(fromFragment, message, severity, null, null, 24, null);
    }

    public static void presentCompatById(Context fromContext, int message) {
        presentCompatById$default(fromContext, message, null, null, null, 28, null);
    }

    public static void presentCompatById(Context fromContext, int message, Message2.MessageLevel severity) {
        presentCompatById$default(fromContext, message, severity, null, null, 24, null);
    }

    public static void presentCompat(Context fromContext, String message, Message2.MessageLevel severity) {
        presentCompat$default(fromContext, message, severity, null, null, 24, null);
    }

    public static void presentForActivityById(FragmentActivity fromActivity, int message) {
        presentForActivityById$default(fromActivity, message, null, null, null, 28, null);
    }

    public static void presentForActivity(FragmentActivity fromActivity, String message) {
        presentForActivity$default(fromActivity, message, null, null, null, 28, null);
    }

    public static void presentMessage$default(InfoPresenter presenter, Context context, View fromView, Message2 message,
                                              DismissCallback listener, int mask, Object unused) {
        // Only bit 8 applies here and clears the listener; context, view and message always pass
        // through unchanged.
        presenter.presentMessage(context, fromView, message, (mask & 8) != 0 ? null : listener);
    }

    public static void presentForFragmentById$default(Fragment fromFragment, int message, Message2.MessageLevel severity,
                                                      Integer nullableTitle, DismissCallback dialogListener, int mask, Object unused) {
        presentForFragmentById(fromFragment, message, (mask & 4) != 0 ? Message2.MessageLevel.INFO : severity,
                (mask & 8) != 0 ? null : nullableTitle, (mask & 0x10) != 0 ? null : dialogListener);
    }

    public static void presentForFragment$default(Fragment fromFragment, String message, Message2.MessageLevel severity,
                                                  String nullableTitle, DismissCallback dialogListener, int mask, Object unused) {
        presentForFragment(fromFragment, message, (mask & 4) != 0 ? Message2.MessageLevel.INFO : severity,
                (mask & 8) != 0 ? null : nullableTitle, (mask & 0x10) != 0 ? null : dialogListener);
    }

    public static void presentMessageForFragment$default(Fragment fromFragment, Message2 message, DismissCallback dialogListener,
                                                         int mask, Object unused) {
        presentMessageForFragment(fromFragment, message, (mask & 4) != 0 ? null : dialogListener);
    }

    public static void presentForActivityById$default(FragmentActivity fromActivity, int message, Message2.MessageLevel severity,
                                                      Integer nullableTitle, DismissCallback dialogListener, int mask, Object unused) {
        presentForActivityById(fromActivity, message, (mask & 4) != 0 ? Message2.MessageLevel.INFO : severity,
                (mask & 8) != 0 ? null : nullableTitle, (mask & 0x10) != 0 ? null : dialogListener);
    }

    public static void presentForActivity$default(FragmentActivity fromActivity, String message, Message2.MessageLevel severity,
                                                  String nullableTitle, DismissCallback dialogListener, int mask, Object unused) {
        presentForActivity(fromActivity, message, (mask & 4) != 0 ? Message2.MessageLevel.INFO : severity,
                (mask & 8) != 0 ? null : nullableTitle, (mask & 0x10) != 0 ? null : dialogListener);
    }

    public static void presentMessageForActivity$default(FragmentActivity fromActivity, Message2 message, DismissCallback dialogListener,
                                                         int mask, Object unused) {
        presentMessageForActivity(fromActivity, message, (mask & 4) != 0 ? null : dialogListener);
    }

    public static void presentCompatById$default(Context fromContext, int message, Message2.MessageLevel severity,
                                                 Integer nullableTitle, DismissCallback dialogListener, int mask, Object unused) {
        presentCompatById(fromContext, message, (mask & 4) != 0 ? Message2.MessageLevel.INFO : severity,
                (mask & 8) != 0 ? null : nullableTitle, (mask & 0x10) != 0 ? null : dialogListener);
    }

    public static void presentCompat$default(Context fromContext, String message, Message2.MessageLevel severity,
                                             String nullableTitle, DismissCallback dialogListener, int mask, Object unused) {
        presentCompat(fromContext, message, (mask & 4) != 0 ? Message2.MessageLevel.INFO : severity,
                (mask & 8) != 0 ? null : nullableTitle, (mask & 0x10) != 0 ? null : dialogListener);
    }

// endregion

// region API
    public static void presentIdInView(Context context, View fromView, int message, Message2.MessageLevel severity, Integer nullableTitle, DismissCallback listener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fromView, "fromView");
        Intrinsics.checkNotNullParameter(severity, "severity");
        Logger2.info(TAG, "present (6)");

        // The title resource is resolved only when one is given. A null title lets the ACKNOWLEDGE
        // path fall back to the generic error title.
        String title = nullableTitle != null ? context.getString(nullableTitle) : null;
        String msg = context.getString(message);
        Intrinsics.checkNotNullExpressionValue(msg, "context.getString(messageId)");
        // Delegates with the resolved text, so from here on the path is the same as for a literal
        // string.
        instance.presentInView(context, fromView, msg, severity, title, listener);
    }

    public static void presentInView(Context context, View fromView, String message, Message2.MessageLevel severity, String nullableTitle, DismissCallback dialogListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fromView, "fromView");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(severity, "severity");

        Logger2.info(TAG, "present (9)");
        // Wraps the text in a Message2 so that presentMessage can choose the surface from its
        // severity.
        instance.presentMessage(context, fromView, new Message2(message, severity, nullableTitle), dialogListener);
    }

    public static void presentCompatById(Context fromContext, int message, Message2.MessageLevel severity, Integer nullableTitle, DismissCallback listener) {
        Intrinsics.checkNotNullParameter(fromContext, "fromContext");
        Intrinsics.checkNotNullParameter(severity, "severity");
        Logger2.info(TAG, "presentCompat (2)");
        String title = nullableTitle != null ? fromContext.getString(nullableTitle) : null;
        String msg = fromContext.getString(message);
        Intrinsics.checkNotNullExpressionValue(msg, "fromContext.getString(messageId)");
        presentCompat(fromContext, msg, severity, title, listener);
    }

    public static void presentCompat(Context fromContext, String message, Message2.MessageLevel severity, String nullableTitle, DismissCallback dialogListener) {
        Intrinsics.checkNotNullParameter(fromContext, "fromContext");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(severity, "severity");
        Logger2.info(TAG, "presentCompat (1)");

        // A view is found only when the context is a FragmentActivity; in that case the message
        // takes the normal snackbar or dialog path.
        View parentView = instance.findHostView(fromContext);
        if (parentView != null) {
            presentInView(fromContext, parentView, message, severity, nullableTitle, dialogListener);
        }
        else {
            // The context isn't an activity; attempt a fallback
            instance.presentFallback(fromContext, message, severity, nullableTitle, dialogListener);
        }
    }

    public static void presentForFragmentById(Fragment fromFragment, int message, Message2.MessageLevel severity, Integer nullableTitle, DismissCallback listener) {
        Intrinsics.checkNotNullParameter(fromFragment, "fromFragment");
        Intrinsics.checkNotNullParameter(severity, "severity");
        Logger2.info(TAG, "present (4)");
        // Checked before any string lookup, because Fragment.getString needs the host context of
        // an attached fragment.
        if (!fromFragment.isAdded()) {
            Logger2.info(TAG, "Fragment no longer active; discarding message");
            return;
        }

        String title = nullableTitle != null ? fromFragment.getString(nullableTitle) : null;
        String msg = fromFragment.getString(message);
        Intrinsics.checkNotNullExpressionValue(msg, "fromFragment.getString(messageId)");
        instance.presentForFragment(fromFragment, msg, severity, title, listener);
    }

    public static void presentForFragment(Fragment fromFragment, String message, Message2.MessageLevel severity, String nullableTitle, DismissCallback listener) {
        Intrinsics.checkNotNullParameter(fromFragment, "fromFragment");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(severity, "severity");
        Logger2.info(TAG, "present (7)");
        // This guard is repeated here and again in presentMessageForFragment, because each of
        // these methods is also a public entry point.
        if (!fromFragment.isAdded()) {
            Logger2.info(TAG, "Fragment no longer active; discarding message");
            return;
        }

        instance.presentMessageForFragment(fromFragment, new Message2(message, severity, nullableTitle), listener);
    }


    public static void presentMessageForFragment(Fragment fromFragment, Message2 message, DismissCallback dialogListener) {
        Intrinsics.checkNotNullParameter(fromFragment, "fromFragment");
        Logger2.info(TAG, "present (1)");
        if (!fromFragment.isAdded()) {
            Logger2.info(TAG, "Fragment no longer active; discarding message");
            return;
        }

        // A fragment's message is routed through its activity, so it attaches to the activity's
        // content view rather than to the fragment's own view.
        FragmentActivity activity = fromFragment.getActivity();
        if (activity != null) {
        instance.presentMessageForActivity(activity, message, dialogListener);
        }
        else {
            // message may be null here; it is read only for the log line.
            Logger2.info(TAG, "present (1): message=" + (message == null ? null : message.getMessage()) + "; Can't determine parent activity. Not showing.");
        }
    }

    public static void presentForActivityById(FragmentActivity fromActivity, int message, Message2.MessageLevel severity, Integer nullableTitle, DismissCallback listener) {
        Intrinsics.checkNotNullParameter(fromActivity, "fromActivity");
        Intrinsics.checkNotNullParameter(severity, "severity");
        Logger2.info(TAG, "present (5)");
        // A destroyed activity is dropped before any strings are resolved, so no view or dialog is
        // created for a window that is gone.
        if (fromActivity.isDestroyed()) {
            Logger2.info(TAG, "Activity no longer active; discarding message");
            return;
        }

        String title = nullableTitle != null ? fromActivity.getString(nullableTitle) : null;
        String msg = fromActivity.getString(message);
        Intrinsics.checkNotNullExpressionValue(msg, "fromActivity.getString(messageId)");
        presentForActivity(fromActivity, msg, severity, title, listener);
    }

    public static void presentForActivity(FragmentActivity fromActivity, String message, Message2.MessageLevel severity, String nullableTitle, DismissCallback listener) {
        Intrinsics.checkNotNullParameter(fromActivity, "fromActivity");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(severity, "severity");
        Logger2.info(TAG, "present (8)");
        if (fromActivity.isDestroyed()) {
            Logger2.info(TAG, "Activity no longer active; discarding message");
            return;
        }

        instance.presentMessageForActivity(fromActivity, new Message2(message, severity, nullableTitle), listener);
    }

    public static void presentMessageForActivity(FragmentActivity fromActivity, Message2 message, DismissCallback dialogListener) {
        Intrinsics.checkNotNullParameter(fromActivity, "fromActivity");
        Logger2.info(TAG, "present (2)");
        if (fromActivity.isDestroyed()) {
            Logger2.info(TAG, "Activity no longer active; discarding message");
            return;
        }

        // Uses the first child of the content frame, or the decor root view if there is no child;
        // a null result is only logged.
        View parentView = instance.findContentView(fromActivity);
        if (parentView != null) {
            instance.presentMessage(fromActivity, parentView, message, dialogListener);
        }
        else {
            Logger2.info(TAG, "present (2): message=" + (message == null ? null : message.getMessage()) + "; Can't determine parent view. Not showing.");
        }
    }

    public final void presentMessage(Context context, View fromView, Message2 message, DismissCallback listener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fromView, "fromView");
        // A null message is ignored without logging. The text-wrapping entry points always pass a
        // new, non-null Message2.
        if (message == null) return;

        Logger2.info(TAG, "present (3): " + message);
        Message2.MessageLevel severityLevel = message.getSeverity();
        // INFO and INFO_PROMINENT differ only in how long they stay on screen. ACKNOWLEDGE needs a
        // tap, so it uses a dialog and does not use fromView.
        switch (severityLevel) {
            case INFO:
            case INFO_PROMINENT:
                showTransientMessage(fromView, message.getMessage(), message.getSeverity(), listener);
                break;
            case ACKNOWLEDGE:
                showError(context, message.getMessage(), message.getTitle(), listener);
                break;
        }
    }
// endregion

    /**
     * Finds the host view if the context is an activity, otherwise null
     */
    // region Utilities
    private View findHostView(Context context) {
        // Any other Context, such as an application or service context, has no content view to
        // look up.
        if (!(context instanceof FragmentActivity)) return null;
        return findContentView((FragmentActivity) context);
    }

    private View findContentView(FragmentActivity activity) {
        // Get the top level content view, falling back to the window's root view
        ViewGroup item = activity.findViewById(android.R.id.content);
        View hostView = item != null ? item.getChildAt(0) : null;
        if (hostView == null) {
            // Used when the content frame is missing or has no children yet.
            hostView = activity.getWindow().getDecorView().getRootView();
        }
        return hostView;
    }


    /**
     * Uses the same severity split as presentMessage, for contexts without a view: short-lived
     * levels become a Toast, and ACKNOWLEDGE still uses the error dialog.
     */
    private void presentFallback(Context context, String message, Message2.MessageLevel severity, String nullableTitle, DismissCallback listener) {
        switch (severity) {
            case INFO:
            case INFO_PROMINENT:
                showToast(context, message, severity, listener);
                break;
            case ACKNOWLEDGE:
                showError(context, message, nullableTitle, listener);
                break;
        }
    }
    // endregion

// region Presentation
    private void showError(Context context, String message, String nullableTitle, DismissCallback listener) {
        Logger2.error(TAG, "showError: " + message);

        // A null title is replaced by the generic error title resource. The dialog gets a single
        // OK positive button and the default theme.
        String title = nullableTitle != null ? nullableTitle : context.getString(StringIds.error_title);
        Integer posButtonId = StringIds.ok;
        // MessageDialog is not cancelable, so this callback, and with it the listener, runs only
        // when OK is tapped.
        new MessageDialog(context, title, message, null, posButtonId, null, false).show(b -> notifyDismissed(listener, b));
    }
    /**
     * The button index i is unused, so any button counts as completion. With a null listener this
     * does nothing.
     */
    private static void notifyDismissed(DismissCallback dialogListener, int i) {
        if (dialogListener != null) dialogListener.onComplete();
    }

    private void showTransientMessage(View fromView, String message, Message2.MessageLevel severity, DismissCallback dialogListener) {
        Logger2.verbose(TAG,"showTransientMessage: " + message);
        // INFO_PROMINENT uses LENGTH_LONG; any other level reaching here uses LENGTH_SHORT.
        int duration = severity == Message2.MessageLevel.INFO_PROMINENT ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT;
        Snackbar snackbar = Snackbar.make(fromView, message, duration);

        // Hide the snackbar's own view and insert a custom text view instead
        FrameLayout snackBarLayout = null;
        View snackBarView = snackbar.getView();
        // The cast is guarded: if the snackbar view has a different type, the stock text stays
        // visible and the custom view is not added.
        if (snackBarView instanceof Snackbar.SnackbarLayout) {
            snackBarLayout = (Snackbar.SnackbarLayout) snackBarView;
        }
        TextView snackBarButton = snackBarLayout != null ? snackBarLayout.findViewById(StockImageProvider.snackbar_text) : null;
        // INVISIBLE rather than GONE keeps the stock text's space, so the snackbar keeps its size
        // while the inserted view carries the visible text.
        if (snackBarButton != null) snackBarButton.setVisibility(View.INVISIBLE);

        // Inflated without a parent; it is attached to the snackbar layout only at the addView
        // below.
        View inflatedTextView = View.inflate(fromView.getContext(), LayoutIds.snackbar_message, null);
        TextView textView = inflatedTextView == null ? null :
                (TextView) inflatedTextView.findViewById(StockImageProvider.snackbar_message_text);
        if (textView != null) textView.setText(message);
        if (snackBarLayout != null) snackBarLayout.addView(inflatedTextView, 0);

        if (dialogListener != null) {
            // The wrapper forwards every dismissal, whatever its cause, to onComplete.
            snackbar.addCallback(new SnackbarDismissCallback(dialogListener));
        }

        snackbar.show();
    }

    private void showToast(Context context, String message, Message2.MessageLevel severity, DismissCallback dialogListener) {
        Logger2.verbose(TAG,"showTransientMessageCompat: " + message);
        // Uses the same length rule as the snackbar, with Toast constants.
        int duration = severity == Message2.MessageLevel.INFO_PROMINENT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, message, duration);
        if (dialogListener != null) {
            // Toast.addCallback exists only from API 30 (R); older devices approximate the time at
            // which the toast hides instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ToastHiddenCallback callback = new ToastHiddenCallback(dialogListener);
                toast.addCallback(callback);
            }
            else {
                // 3500 ms and 2000 ms match the standard long and short toast display times. The
                // listener therefore fires on the main thread at about the moment the toast
                // disappears.
                long delay = duration == Toast.LENGTH_LONG ? 3500 : 2000;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> runCallback(dialogListener), delay);
            }
        }
        toast.show();
    }
    /**
     * Reached only with a non-null listener, because showToast checks before posting.
     */
    private static void runCallback(DismissCallback dialogListener) { dialogListener.onComplete(); }
// endregion
// region API
    public interface DismissCallback {
        /**
         * Called when the dialog or snackbar is dismissed
         */
        void onComplete();
    }
// endregion
}
