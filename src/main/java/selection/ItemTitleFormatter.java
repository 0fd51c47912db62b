/*
 * Chooses header text for an EditItem, falling back from its title to its full name.
 */
package selection;

import android.content.Context;
import android.text.TextUtils;

import com.cytevo.android.sauce.timeline.EditItem;

/** Title shown in a feed card header. */
public final class ItemTitleFormatter {

    private ItemTitleFormatter() {
    }

    /** The item's own title, or the uploader's name when the item has none. */
    public static String getDisplayTitle(Context context, EditItem editItem) {
        String title = editItem.getTitle();
        // The second check rejects whitespace-only titles: "  " falls through to the name, while "
        // a " is returned untrimmed.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())) {
            return title;
        }
        String fullName = editItem.getFullName();
        // Never returns null; with neither a title nor a name, the header is empty.
        return fullName == null ? "" : fullName;
    }
}
