/*
 * Looks up child views by id and caches them in a SparseArray stored as the parent's tag, so
 * repeated lookups skip findViewById. The helper takes over the parent's tag, and a parent whose
 * tag already holds another kind of object fails the cast. A lookup that finds nothing caches
 * null, so that id is searched again on the next call.
 */
package app.core2;

import android.util.SparseArray;
import android.view.View;

public class ViewCache {

    public static <T extends View> T findCachedView(View parent, int id) {
        // child views are cached in the parent's tag, keyed by id
        SparseArray<View> views = (SparseArray) parent.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            parent.setTag(views);
        }
        View view = views.get(id);
        if (view == null) {
            view = parent.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
