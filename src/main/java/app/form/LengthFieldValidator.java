/*
 * Checks a value's length against optional bounds, and reuses the non-blank check only when a
 * positive minimum is set.
 */
package app.form;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevo.android.sauce.R;

import logging.Logger2;

public final class LengthFieldValidator extends NonBlankFieldValidator {
    private final String tag2;
    @Nullable
    private Integer minLength;
    @Nullable
    private Integer maxLength;

    public LengthFieldValidator(@NonNull Context context, @Nullable Integer minLength, @Nullable Integer maxLength) {
        super(context);
        this.minLength = minLength;
        this.maxLength = maxLength;
        tag2 = "LengthFieldValidater";
    }

    @Nullable
    @Override
    public String validate(final @NonNull FormField field) {
        Logger2.info(tag2, "validate");
        // With minLength null or 0, an empty value passes; with minLength 3, an empty value gets
        // the blank message rather than the too-short one.
        String msg = (minLength != null && minLength > 0) ? super.validate(field) : null;
        String val = field.getValue();

        // The bounds are inclusive: with min 3 and max 10, lengths 3 to 10 pass, and 'ab' gets
        // too_short_error with 3. Only the first failing check's message is returned.
        if (null == msg && minLength != null && val.length() < minLength) {
            msg = getContext().getString(R.string.too_short_error, minLength);
        }

        if (null == msg && maxLength != null && val.length() > maxLength) {
            msg = getContext().getString(R.string.too_long_error, maxLength);
        }

        return msg;
    }
}
