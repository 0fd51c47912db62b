/*
 * Returns the same fragment on each call to invoke, which gives the view model store and factory
 * providers their owner lazily, when the view model is first requested.
 */
package com.cytevo.android.sauce.campaign.uploaders.mini;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentOwnerProvider extends Lambda<Fragment> implements Function0<Fragment> {

    final Fragment fragment;

    @Override
    public final Fragment invoke() {
        return this.fragment;
    }

    public FragmentOwnerProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
