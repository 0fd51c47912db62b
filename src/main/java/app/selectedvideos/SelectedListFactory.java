/*
 * Supplies the empty list that SelectedVideosTransientStore creates lazily and then keeps as its
 * one selection list.
 */
package app.selectedvideos;

import com.cytevo.android.sauce.selecteditems.SelectedVideo;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SelectedListFactory extends Lambda<List<SelectedVideo>>
        implements Function0<List<SelectedVideo>> {
    public static final SelectedListFactory INSTANCE = new SelectedListFactory();

    SelectedListFactory() {
        super(0);
    }

    @Override
    public final List<SelectedVideo> invoke() {
        // The list has to be mutable because the store adds, removes and clears items in place.
        return new ArrayList<>();
    }
}
