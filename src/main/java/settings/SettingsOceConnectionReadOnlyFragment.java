/*
 * Shows the stored service URL as plain text with no controls. The URL is read once from
 * AppPreferences when the view is created, and the view binding is held only between onCreateView
 * and onDestroyView.
 */
package settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.binding.SettingsOceConnectionReadOnlyBinding;
import app.prefs.AppPreferences;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger2;

public final class SettingsOceConnectionReadOnlyFragment extends Fragment {
	public static final SettingsOceConnectionReadOnlyFragment.Factory factory = new SettingsOceConnectionReadOnlyFragment.Factory((DefaultConstructorMarker)null);
	private SettingsOceConnectionReadOnlyBinding binding;
	private final String tag = "SettingsOCEConnectionReadOnlyFragment";

	private SettingsOceConnectionReadOnlyBinding getBinding() {
		SettingsOceConnectionReadOnlyBinding currentBinding = this.binding;
		// Throws NullPointerException when called outside the view's lifetime.
		Intrinsics.checkNotNull(currentBinding);
		return currentBinding;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		Logger2.i(this.tag, "onCreateView");
		this.binding = SettingsOceConnectionReadOnlyBinding.inflate(inflater, container, false);
		View root = (View)this.getBinding().getRoot();
		Intrinsics.checkNotNullExpressionValue(root, "binding.root");
		Context context = this.requireContext();
		Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
		AppPreferences prefs = new AppPreferences(context);
		// String.valueOf shows an unset URL as the text "null" instead of throwing. The label is
		// not updated afterwards, so a changed URL appears only once the view is created again.
		this.getBinding().serviceUrlLabel.setText((CharSequence)String.valueOf(prefs.getOceServiceUrl()));
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so the fragment does not keep the destroyed view; getBinding throws until the
		// next onCreateView.
		this.binding = null;
	}

	public static final class Factory {
		private Factory() {
		}

		/**
		 * Takes no arguments, so the fragment needs no Bundle and reads all its data from
		 * preferences.
		 */
		public final SettingsOceConnectionReadOnlyFragment newInstance() {
			return new SettingsOceConnectionReadOnlyFragment();
		}

		public Factory(DefaultConstructorMarker constructorMarker) {
			this();
		}
	}
}
