/*
 * Lazily supplies the default ViewModel factory of the activity that hosts a given fragment, for
 * use when a view model is created for that fragment.
 */
package settings;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ActivityViewModelFactoryProducer extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
	final Fragment fragment;

	public ActivityViewModelFactoryProducer(Fragment fragment) {
		super(0);
		this.fragment = fragment;
	}

	@Override
	public final ViewModelProvider.Factory invoke() {
		// requireActivity throws IllegalStateException while the fragment is detached, so invoke
		// must run only after attachment; the following check throws if the factory comes back
		// null.
		ViewModelProvider.Factory defaultViewModelProviderFactory = this.fragment.requireActivity().getDefaultViewModelProviderFactory();
		Intrinsics.checkNotNullExpressionValue(defaultViewModelProviderFactory, "requireActivity().defaultViewModelProviderFactory");
		return defaultViewModelProviderFactory;
	}
}
