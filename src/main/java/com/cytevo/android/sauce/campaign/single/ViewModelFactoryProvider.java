/*
 * A function object that returns the given activity's default ViewModelProvider.Factory each time
 * it is invoked. CampaignActivity hands it to ViewModelLazy, so the factory is read only when the
 * view model is first needed, not during construction.
 */
package com.cytevo.android.sauce.campaign.single;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
	final ComponentActivity activity;

	@Override
	public final ViewModelProvider.Factory invoke() {
		ViewModelProvider.Factory factory = this.activity.getDefaultViewModelProviderFactory();
		Intrinsics.checkNotNullExpressionValue(factory, "defaultViewModelProviderFactory");
		return factory;
	}

	public ViewModelFactoryProvider(ComponentActivity activity) {
		// The 0 is the function's arity, matching Function0's no-argument invoke.
		super(0);
		this.activity = activity;
	}
}
