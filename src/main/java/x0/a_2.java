// Hands on to androidx.viewbinding.ViewBindings (R8-minified name a_2): a = findChildViewById.
package x0;

import android.view.View;

import androidx.viewbinding.ViewBindings;

public final class a_2 {
    private a_2() {
    }

    public static <T extends View> T a(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
