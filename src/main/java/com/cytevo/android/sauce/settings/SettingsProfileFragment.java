/*
 * Shows the signed-in user's profile header (name, an optional email and the avatar) from values
 * cached in AppPreferences, and lets the user replace the avatar. onStart first paints the cached
 * values through updateFields. It then sends a summary request, plus an email request when email
 * login is supported. Each response writes preferences and calls updateFields again. Avatar edits
 * go through a ProfilePictureEditor kept in a field, so that activity and permission results can
 * be forwarded to it, while the working flag and spinner reject overlapping edits.
 */
package com.cytevo.android.sauce.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import api.response2.UserAuthEmailResponse;

import analytics2.Analytics;

import api2.ApiCallback;
import api2.ApiMethod;
import api2.ApiUtils;
import api2.RetrofitAPI;

import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.profile.PersonItem;

import app.core.ImageUrls;

import app.binding.SettingsProfileBinding;

import feedback.InfoPresenter;

import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import logging.Logger2;

import app.login.SignInHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.profile.PhotoPickHandler;
import app.profile.ProfilePictureEditor;

import app.prefs.AppPreferences;

import api.ApiCommands;

import app.api.UserAuthApi;
import transform.ImageTransformation;

public final class SettingsProfileFragment extends Fragment implements View.OnClickListener {
	private final String TAG = "SettingsProfileFragment";
	/**
	 * Resolved from preferences on first access and then kept for the fragment's lifetime, so a
	 * later change to the stored id is not seen by getUsersId.
	 */
	private final kotlin.Lazy usersIdLazy;
	private SettingsProfileBinding _binding;
	/**
	 * Set once in onCreate and read by onCreateView, onStart and updateFields; it decides whether
	 * the email row is shown, fetched and written.
	 */
	private boolean supportsEmailLogin;
	/**
	 * True from the start of an avatar pick until the editor's completion callback; while true,
	 * changeAvatar returns without starting another pick.
	 */
	private boolean working;
	/**
	 * Null until the first avatar change; each later change replaces it, so results only reach the
	 * latest editor.
	 */
	private PhotoPickHandler profileEditPictureManager;
	private final kotlin.Lazy userAuthApiLazy;

	public SettingsProfileFragment() {
		super();
		// Both values need requireContext(), which throws before the fragment is attached, so they
		// are deferred until first use rather than computed here.
		usersIdLazy = LazyKt.lazy(new UserIdProvider());
		userAuthApiLazy = LazyKt.lazy(new UserAuthApiProvider());
	}

	private final void changeAvatar() {
		Logger2.i(TAG, "changeAvatar");
		if (working) {
			Logger2.i(TAG, "changeAvatar: still processing last change");
			return;
		}

		Context context = requireContext();
		Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
		String usersId = new AppPreferences(context).getUsersId();
		// A blank id means the profile has not been stored yet, so a waiting message is shown
		// instead of opening the editor; the id is read fresh here rather than from usersIdLazy.
		if (kotlin.text.StringsKt.isBlank(usersId)) {
			Logger2.i(TAG, "changeAvatar: profile not available");
			InfoPresenter.presentForFragmentById$default(this, R.string.waiting_for_profile, null, null, null, 28, null);
			return;
		}

		Analytics.Companion.getInstance(requireContext()).logEmpty(null, getString(R.string.ga_page_profile_settings));

		PhotoPickHandler appProfilePictureManager = new ProfilePictureEditor(usersId, this);
		this.profileEditPictureManager = appProfilePictureManager;
		// The completion callback clears the spinner and repaints only when the picture actually
		// changed.
		appProfilePictureManager.onPhotoPickRequested(getBinding().profileHeaderAvatar, changed -> {
			Logger2.i(TAG, "changeAvatar: completion; changed = " + changed);
			setWorking(false);
			if (changed) {
				updateFields();
			}
		});
		setWorking(true);
	}

	private final void fetchDisplayName() {
		// Any GET_SUMMARY result is handed on without checking the success flag; storeDisplayName
		// handles null and server errors itself, and updateFields then repaints from whatever is
		// cached.
		ApiCallback callback = (method, success, response) -> {
			if (method == ApiMethod.GET_SUMMARY) {
				storeDisplayName(response);
				updateFields();
			}
		};
		Logger2.i(TAG, "Checking for updated user name");
		ApiCommands.getSummary(getContext(), callback, getUsersId());
	}

	private final void fetchEmail() {
		Logger2.i(TAG, "fetchEmail: Checking for updated address");
		// onStart only calls this when supportsEmailLogin is true; any other caller without email
		// login gets an exception.
		if (!supportsEmailLogin) {
			throw new IllegalArgumentException("Account does not support email login".toString());
		}

		JSONObject jsonObject = ApiUtils.getStandardParams(getContext());
		UserAuthApi userAuthApi = getUserAuthAPI();
		String jSONObject = jsonObject.toString();
		Intrinsics.checkNotNullExpressionValue(jSONObject, "jsonObject.toString()");
		userAuthApi.getEmailAuth(jSONObject).enqueue(new Callback<UserAuthEmailResponse>() {
			@Override
			public void onFailure(Call<UserAuthEmailResponse> call, Throwable t) {
				Intrinsics.checkNotNullParameter(call, "call");
				Intrinsics.checkNotNullParameter(t, "t");
				// Failures are only logged, so the cached email stays on screen.
				Logger2.i(TAG, "fetchEmail > getUserEmail > onFailure: " + t);
			}

			@Override
			public void onResponse(Call<UserAuthEmailResponse> call, Response<UserAuthEmailResponse> response) {
				Intrinsics.checkNotNullParameter(call, "call");
				Intrinsics.checkNotNullParameter(response, "response");
				// body() is null for unsuccessful HTTP responses; storeEmail ignores null, and
				// updateFields still repaints from the cache.
				UserAuthEmailResponse body = response.body();
				storeEmail(body);
				updateFields();
			}
		});
	}

	/**
	 * Valid only between onCreateView and onDestroyView; outside that window the null check
	 * throws.
	 */
	private final SettingsProfileBinding getBinding() {
		SettingsProfileBinding settingsProfileBinding = this._binding;
		Intrinsics.checkNotNull(settingsProfileBinding);
		return settingsProfileBinding;
	}

	private final UserAuthApi getUserAuthAPI() {
		return (UserAuthApi) userAuthApiLazy.getValue();
	}

	private final String getUsersId() {
		return (String) usersIdLazy.getValue();
	}

	/**
	 * Touches the binding, so it may only run while the view exists.
	 */
	private final void setWorking(boolean z) {
		this.working = z;
		getBinding().profileHeaderSpinner.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
	}

	private final void storeDisplayName(JSONObject summary) {
		if (summary == null) {
			Logger2.i(TAG, "storeSummary: summary == null");
			return;
		}

		Context context = getContext();
		if (context == null) {
			return;
		}

		try {
			// A response without a "success" key throws JSONException, which is caught below and
			// only logged.
			if (summary.getBoolean("success")) {
				PersonItem item = new PersonItem(summary);
				Logger2.i(this.TAG, "storeSummary: success: '" + item.getFirstName() + " " + item.getLastName() + "'");
				AppPreferences prefs = new AppPreferences(context);
				String firstName = item.getFirstName();
				// Null names are stored as empty strings, so the header never shows the word null.
				if (firstName == null) {
					firstName = "";
				}

				prefs.setFirstName(firstName);
				String lastName = item.getLastName();
				if (lastName == null) {
					lastName = "";
				}

				prefs.setLastName(lastName);
			} else {
				Logger2.i(TAG, "storeSummary: Server error: " + summary.getString("error"));
			}
		} catch (JSONException e) {
			Logger2.i(TAG, "storeSummary - JSONException: " + e);
		}
	}

	private final void storeEmail(UserAuthEmailResponse userAuthEmailResponse) {
		if (userAuthEmailResponse == null) {
			Logger2.i(TAG, "storeEmail: item == null");
			return;
		}

		Context context = getContext();
		if (context == null) {
			return;
		}

		// A null success value counts as failure, just like false.
		if (Intrinsics.areEqual(userAuthEmailResponse.getSuccess(), Boolean.TRUE)) {
			Logger2.i(TAG, "storeEmail: success: '" + userAuthEmailResponse + ".contactEmail'");
			AppPreferences prefs = new AppPreferences(context);
			String contactEmail = userAuthEmailResponse.getContactEmail();
			if (contactEmail == null) {
				contactEmail = "";
			}

			prefs.setCurrentEmail(contactEmail);
		} else {
			Logger2.i(TAG, "storeEmail: Server error: " + userAuthEmailResponse.getError());
		}
	}

	private final void updateFields() {
		Context context = getContext();
		// The view may already be destroyed when a pending request completes
		if (context == null || _binding == null) {
			return;
		}

		Logger2.i(TAG, "updateFields: refreshing UI");

		AppPreferences prefs = new AppPreferences(context);
		String firstName = prefs.getFirstName();
		String lastName = prefs.getLastName();
		CharSequence currentEmail = prefs.getCurrentEmail();

		// Both parts are joined with one space, so empty first and last names give a header of a
		// single space.
		String fullName = firstName + " " + lastName;
		getBinding().profileHeaderName.setText(fullName);

		// Empty email leaves the existing text untouched rather than clearing it.
		if (supportsEmailLogin && currentEmail.length() > 0) {
			getBinding().profileHeaderEmail.setText(currentEmail);
		}

		// The avatar is reloaded on every refresh, so a newly uploaded picture appears after the
		// editor reports a change; on load failure the default profile drawable is shown.
		App.Companion.getPicasso().load(ImageUrls.getUserImageUrl(getUsersId()))
						.error(R.drawable.profilepic).transform(new ImageTransformation())
						.into(getBinding().profileHeaderAvatar);
	}

	@Override
	public void onActivityResult(int i, int i2, Intent intent) {
		super.onActivityResult(i, i2, intent);
		Logger2.i(TAG, "onActivityResult: requestCode = " + i);
		PhotoPickHandler photoPickHandler = profileEditPictureManager;
		if (photoPickHandler != null) {
			photoPickHandler.onActivityResult(i, i2, intent);
		}
	}

	@Override
	public void onClick(View view) {
		Integer valueOf = view != null ? Integer.valueOf(view.getId()) : null;
		// Only the avatar and the edit view start an avatar change; a null view or any other id is
		// ignored.
		if (!((valueOf != null && valueOf.intValue() == R.id.profile_header_avatar)
						|| (valueOf != null && valueOf.intValue() == R.id.profile_header_edit))) {
			return;
		}

		changeAvatar();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Logger2.i(TAG, "onCreate");

		SignInHelper signInHelper = SignInHelper.INSTANCE;
		Context context = requireContext();
		Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
		// Evaluated once per fragment creation and must be set before onCreateView, which uses it
		// for the email row's visibility.
		supportsEmailLogin = signInHelper.hasEmailLogin(context);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
		Logger2.i(TAG, "onCreateView");

		this._binding = SettingsProfileBinding.inflate(layoutInflater, viewGroup, false);
		ConstraintLayout constraintLayout = getBinding().getRoot();
		Intrinsics.checkNotNullExpressionValue(constraintLayout, "binding.root");
		getBinding().profileHeaderAvatar.setOnClickListener(this);
		getBinding().profileHeaderEdit.setOnClickListener(this);
		// The spinner starts hidden; the email row uses GONE so it takes no space when email login
		// is unsupported.
		getBinding().profileHeaderSpinner.setVisibility(View.INVISIBLE);
		getBinding().profileHeaderEmail.setVisibility(supportsEmailLogin ? View.VISIBLE : View.GONE);
		return constraintLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the binding lets late network callbacks detect a destroyed view in
		// updateFields.
		this._binding = null;
	}

	@Override
	public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
		Intrinsics.checkNotNullParameter(strArr, "permissions");
		Intrinsics.checkNotNullParameter(iArr, "grantResults");
		super.onRequestPermissionsResult(i, strArr, iArr);
		Logger2.i(TAG, "onRequestPermissionsResult: requestCode = " + i);
		PhotoPickHandler photoPickHandler = profileEditPictureManager;
		if (photoPickHandler != null) {
			photoPickHandler.onRequestPermissionsResult(i, strArr, iArr);
		}
	}

	@Override
	public void onStart() {
		Logger2.i(TAG, "onStart");
		super.onStart();
		// Cached values are painted first so the header is filled immediately, then refreshed when
		// the requests return.
		updateFields();
		fetchDisplayName();
		if (supportsEmailLogin) {
			fetchEmail();
		}
	}

	/**
	 * Invoked only on the first getUserAuthAPI() call, which must happen after attachment because
	 * it calls requireContext().
	 */
	private final class UserAuthApiProvider extends Lambda<UserAuthApi> implements Function0<UserAuthApi> {
		@Override
		public final UserAuthApi invoke() {
			Context context = requireContext();
			Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
			return new RetrofitAPI(context).createService(UserAuthApi.class);
		}

		UserAuthApiProvider() {
			super(0);
		}
	}

	private final class UserIdProvider extends Lambda<String> implements Function0<String> {
		@Override
		public final String invoke() {
			Context context = requireContext();
			Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
			return new AppPreferences(context).getUsersId();
		}

		UserIdProvider() {
			super(0);
		}
	}
}
