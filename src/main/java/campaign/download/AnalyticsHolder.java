/*
 * A Kotlin Function0 whose invoke returns MediaScanner.Companion.getInstance("Sauce").
 * DownloadTask passes INSTANCE to LazyKt.lazy, so the scanner is fetched only when first needed.
 */
package campaign.download;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import media.MediaScanner;

final class AnalyticsHolder extends Lambda<MediaScanner> implements Function0<MediaScanner> {
    public static final AnalyticsHolder INSTANCE = new AnalyticsHolder();

    AnalyticsHolder() {
        super(0);
    }

    @Override
    public final MediaScanner invoke() {
        return MediaScanner.Companion.getInstance("Sauce");
    }
}
