/*
 * A function object that returns the given activity's ViewModelStore when invoked. Deferring the
 * lookup lets CampaignActivity set up its lazy view model in the constructor, before the store is
 * first read.
 */
package com.cytevo.android.sauce.campaign.single;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
	final ComponentActivity activity;

	@Override
	public final ViewModelStore invoke() {
		ViewModelStore viewModelStore = this.activity.getViewModelStore();
		Intrinsics.checkNotNullExpressionValue(viewModelStore, "viewModelStore");
		return viewModelStore;
	}

	public ViewModelStoreProvider(ComponentActivity activity) {
		// The 0 is the arity of this no-argument function.
		super(0);
		this.activity = activity;
	}
}
