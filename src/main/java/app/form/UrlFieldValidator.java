package app.form;

import android.content.Context;
import android.util.Patterns;

import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import logging.Logger2;

public final class UrlFieldValidator extends NonBlankFieldValidator {
    private final boolean allowEmpty;
    private final String tag = "URLFieldValidater";

    public UrlFieldValidator(Context context, boolean allowEmpty) {
        super(context);
        this.allowEmpty = allowEmpty;
    }

    // Default-argument constructor: allowEmpty falls back to false when bit 2 of mask is set.
    public UrlFieldValidator(Context context, boolean allowEmpty, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? false : allowEmpty);
    }

    @Override
    public String validate(FormField field) {
        Intrinsics.checkNotNullParameter(field, "field");
        Logger2.i(this.tag, "validate");
        String url = field.getValue();
        // Only a value of length zero is let through here, so text made only of spaces still goes
        // on to the parent check.
        if (this.allowEmpty && url.length() == 0) {
            return null;
        } else {
            String errorMessage = super.validate(field);
            if (errorMessage == null) {
                if (!StringsKt.contains(url, "://", false)) {
                    url = "https://" + url;
                }

                if (!Patterns.WEB_URL.matcher(url).matches()) {
                    Logger2.i(this.tag, "validate: '" + url + "' is not a valid URL");
                    errorMessage = this.getContext().getString(R.string.invalid_url);
                }
            }

            return errorMessage;
        }
    }
}
