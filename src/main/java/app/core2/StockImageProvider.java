/*
 * Re-exports ids from R.id under the same names, so callers can look these views up with
 * findViewById. Each value equals its R.id counterpart.
 */
package app.core2;

import com.cytevo.android.sauce.R;

/**
 * View ids inside the feedback dialog, bottom sheet, snackbar and loader layouts.
 */
public final class StockImageProvider {
    public static final int dialog_title = R.id.dialog_title;
    public static final int dialog_message = R.id.dialog_message;
    public static final int dialog_extra = R.id.dialog_extra;
    public static final int dot_one = R.id.dot_one;
    public static final int dot_two = R.id.dot_two;
    public static final int dot_three = R.id.dot_three;
    public static final int progress_indicator = R.id.progress_indicator;
    public static final int progress_message = R.id.progress_message;
    public static final int progress_title = R.id.progress_title;
    public static final int sheet_button = R.id.sheet_button;
    public static final int sheet_message = R.id.sheet_message;
    public static final int sheet_title = R.id.sheet_title;
    public static final int snackbar_message_text = R.id.snackbar_message_text;
    public static final int snackbar_text = R.id.snackbar_text;

    /**
     * The class holds only constants; the private constructor keeps it from being instantiated.
     */
    private StockImageProvider() {
    }
}
