/*
 * Returns the fragment it was built with every time. It serves as the owner producer, so store and
 * factory lookups resolve against that fragment.
 */
package app.campaign.list;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class FragmentOwnerProducer extends Lambda<Fragment> implements Function0<Fragment> {
    final Fragment fragment;

    public FragmentOwnerProducer(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Fragment invoke() {
        return this.fragment;
    }
}
