/*
 * Singleton that builds an ACTION_VIEW intent for the FAQ address from ImageUrls. The caller
 * starts it, and the system picks the app that opens the link.
 */
package support;

import android.content.Intent;
import android.net.Uri;

import app.core.ImageUrls;

/**
 * Intents that open the app's help pages in the browser.
 */
public final class SupportIntents {
    public static final SupportIntents INSTANCE = new SupportIntents();

    private SupportIntents() {
    }

    public Intent createFaqIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(ImageUrls.Instance.getFaqUrl()));
    }
}
