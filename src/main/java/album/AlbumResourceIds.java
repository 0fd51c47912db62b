/*
 * Maps names used by the album code onto the R ids of its views and a menu item; the private
 * constructor leaves only the constants.
 */
package album;

import com.cytevo.android.sauce.R;

/**
 * View and menu ids of the album picker layouts (toolbar and gallery preview).
 */
public final class AlbumResourceIds {
    public static final int toolbar = R.id.toolbar;
    public static final int viewPager = R.id.view_pager;
    public static final int bottomBar = R.id.layout_bottom;
    public static final int titleView = R.id.tv_duration;
    public static final int checkBox = R.id.check_box;
    public static final int checkContainer = R.id.layout_layer;
    public static final int menuItem = R.id.album_menu_finish;

    private AlbumResourceIds() {
    }
}
