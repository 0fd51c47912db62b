/*
 * Makes a PopupMenu draw the icons of its items, which it does not show by default.
 */
package feedback;

import android.os.Build;
import android.widget.PopupMenu;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

import java.lang.reflect.Field;

public final class PopupMenuHelper {

    public static final PopupMenuHelper instance = new PopupMenuHelper();

    private PopupMenuHelper() {
    }

    public final void enableMenuIcons(PopupMenu popup) {
        Intrinsics.checkNotNullParameter(popup, "popup");
        Logger2.info("PopupMenuHelper","enableIconsForPopupMenu");

        // API 29 adds a public setForceShowIcon. Earlier releases call the same-named method on
        // the menu's private mPopup helper through reflection.
        if (Build.VERSION.SDK_INT >= 29) {
            popup.setForceShowIcon(true);
        }
        // API 28 or lower
        else {
            try {
                Field popup_ = PopupMenu.class.getDeclaredField("mPopup");
                popup_.setAccessible(true);
                Object menuPopupHelper = popup_.get(popup);
                menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class).invoke(menuPopupHelper, Boolean.TRUE);
            }
            catch (Exception e) {
                Logger2.warn("PopupMenuHelper","enableIconsForPopupMenu: setForceShowIcon failed",e);
            }
        }
    }
}
