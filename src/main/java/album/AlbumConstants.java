/*
 * Exposes one R colour id under a name the album code uses.
 */
package album;

import com.cytevo.android.sauce.R;

/**
 * Colours of the album picker's gallery preview.
 */
public final class AlbumConstants {
    public static final int navigationBarColor = R.color.albumSheetBottom;

    private AlbumConstants() {
    }
}
