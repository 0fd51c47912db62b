/*
 * Checks OCE tags in order: non-blank, at most 50 characters, then no character from the
 * blacklist. The first failing check's message is returned.
 */
package app.form;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevo.android.sauce.R;

import kotlin.text.StringsKt;

import logging.Logger2;

/**
 * Ensures that OCE tags are not too long and contain no blacklisted characters.
 **/
public final class OceTagFieldValidator extends NonBlankFieldValidator {
    public static final Companion factory = new Companion();
    /**
     * Characters rejected anywhere in the tag.
     */
    private static final String blacklist = "*&|<?>{}()`=+^\\";
    private final String tag4;

    public OceTagFieldValidator(@NonNull Context context) {
        super(context);
        tag4 = "OCETagFieldValidater";
    }

    @Nullable
    @Override
    public String validate(final @NonNull FormField field) {
        Logger2.info(tag4, "validate");
        String msg = super.validate(field);
        if (msg == null) {
            String v = field.getValue();
            // Length 50 passes and 51 fails; the message is given the allowed range 1 to 50.
            if (v.length() > 50) {
                msg = getContext().getString(R.string.oce_tag_length, 1, 50);
            }

            if (msg == null) {
                for (char c : v.toCharArray()) {
                    // The scan stops at the first blacklisted character, and that character is put
                    // into the message.
                    if (StringsKt.contains(blacklist, c, false)) {
                        Logger2.info(tag4, "validate: " + v + " contains blacklisted character '" + c + '\'');
                        msg = getContext().getString(R.string.oce_tag_illegal_character, String.valueOf(c));
                        break;
                    }
                }
            }
        }

        return msg;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
