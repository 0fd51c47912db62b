/*
 * Finds and marks web addresses in comment text with the platform's Patterns.WEB_URL and Linkify.
 */
package app.comments;

import android.content.Context;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Patterns;

/** Turns the web addresses in a comment into tappable links. */
public final class LinkFormatter {
    public static final LinkFormatter INSTANCE = new LinkFormatter();

    private LinkFormatter() {
    }

    public boolean containsLinks(String text) {
        // find() looks for a match anywhere inside the text, so one address among other words is
        // enough. Null text counts as having no links.
        return text != null && Patterns.WEB_URL.matcher(text).find();
    }

    /** The text with a URLSpan on every web address. */
    public CharSequence toLinkedText(Context context, String text) {
        SpannableString linked = new SpannableString(text);
        Linkify.addLinks(linked, Linkify.WEB_URLS);
        return linked;
    }
}
