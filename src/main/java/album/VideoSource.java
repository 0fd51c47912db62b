/*
 * Exposes one R string id under a name the album toolbar code uses.
 */
package album;

import com.cytevo.android.sauce.R;

/**
 * Strings of the album picker's toolbar.
 */
public final class VideoSource {
    public static final int navigationDescription = R.string.abc_action_bar_up_description;

    private VideoSource() {
    }
}
