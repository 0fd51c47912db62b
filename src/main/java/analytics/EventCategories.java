/*
 * Maps an event path name to one of three category labels and lists those labels. Both methods are
 * static and keep no state.
 */
package analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EventCategories {
    /**
     * Matching is exact and case-sensitive on the whole string, so "/video/play" gives
     * "interaction" but "/video/play/" or "/Video/play" fall to "custom". Null is checked first
     * because switching on a null String would throw a NullPointerException.
     */
    public static String categoryFor(final String name) {
        if (name == null) {
            return "custom";
        }
        switch (name) {
            case "/application/drag_and_drop":
            case "/button":
            case "/conversion":
            case "/media":
            case "/search":
            case "/product":
            case "/content/view":
            case "/cart/transaction":
            case "/video/beacon":
            case "/video/quartile":
            case "/video/load":
            case "/video/load_meta":
            case "/video/play":
            case "/video/pause":
            case "/video/resume":
            case "/video/completion":
            case "/video/volume_change":
            case "/video/seek":
            case "/video/error":
            case "/ad/impression":
            case "/ad/click":
                return "interaction";

            case "/screen/view":
            case "/application/start":
            case "/application/terminate":
            case "/application/background":
            case "/application/foreground":
            case "/application/notification":
            case "/application/error":
            case "/activity/start":
            case "/activity/end":
            case "/activity/resume":
            case "/activity/pause":
            case "/fragment/start":
            case "/fragment/stop":
            case "/fragment/resume":
            case "/fragment/pause":
                return "screen_view";

            default:
                return "custom";
        }
    }

    /**
     * Builds a new mutable list on each call, in the order interaction, screen_view, custom, so a
     * caller can change it without affecting later calls. It holds every value categoryFor can
     * return.
     */
    public static List<String> categories() {
        return new ArrayList<>(
                Arrays.asList(
                        "interaction",
                        "screen_view",
                        "custom"
                )
        );
    }
}
