/*
 * A static helper that hands a child-view lookup by id to AndroidX ViewBindings. It holds no state
 * and has no instances.
 */
package app.binding;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

/**
 * Child-view lookup for the binding classes; null when the layout has no view with the id.
 */
public final class ViewFinder {

    /**
     * Private, so the class is used only through its static method.
     */
    private ViewFinder() {
    }

    @Nullable
    public static View find(@NonNull View rootView, @IdRes int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
