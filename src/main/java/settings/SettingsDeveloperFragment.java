/*
 * Developer settings screen with two actions that overwrite the signed-in user's stored
 * credentials. One action replaces the session id with a token built around the current user id.
 * The other overwrites the refresh token with a fixed marker string. Each action writes through
 * AppPreferences and then shows an info message anchored on the fragment's root view.
 */
package settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.core2.Base64Utils;
import app.prefs.AppPreferences;

import com.cytevo.android.sauce.R;

import feedback.InfoPresenter;
import feedback.Message2;

import logging.Logger2;

import kotlin.text.StringsKt;

public final class SettingsDeveloperFragment extends PreferenceFragmentCompat {

  public static final Companion Companion = new Companion();

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    Logger2.i("SettingsDeveloperFragment", "onCreatePreferences");

    setPreferencesFromResource(R.xml.developer_preferences, rootKey);

    // Preferences are looked up by their string-resource keys. A key missing from the XML yields
    // null, and that action is then left unwired.
    Preference invalidateSession = findPreference(getString(R.string.pref_key_developer_invalidate_session));
    if (invalidateSession != null) {
      invalidateSession.setOnPreferenceClickListener((preference) -> {
        invalidateSession();
        // Returning true marks the click as handled.
        return true;
      });
    }

    Preference invalidateRefreshToken = findPreference(getString(R.string.pref_key_developer_invalidate_refresh_token));
    if (invalidateRefreshToken != null) {
      invalidateRefreshToken.setOnPreferenceClickListener((preference) -> {
        invalidateRefreshToken();
        return true;
      });
    }
  }

  private void invalidateSession() {
    Logger2.i("SettingsDeveloperFragment", "invalidateSession");
    Context context = requireContext();

    AppPreferences prefs = new AppPreferences(context);
    String usersId = prefs.getUsersId();
    // The replacement token carries the stored user id in its payload and is saved as the session
    // id unchanged.
    String invalidatedSessionId = Companion.createFakeAccessToken(Companion, usersId);
    Logger2.i("SettingsDeveloperFragment", "invalidateSession: invalidatedSessionId=" + invalidatedSessionId);
    prefs.setSessionId(invalidatedSessionId);

    InfoPresenter infoPresenter = InfoPresenter.instance;
    Context context_ = requireContext();
    View root = requireView();
    String message = getString(R.string.developer_session_invalidated);
    // Kotlin default-argument bridges: the trailing mask tells which arguments take their
    // defaults, here the ones passed as null.
    InfoPresenter.presentMessage$default(infoPresenter, context_, root, new Message2(message, Message2.MessageLevel.INFO, null, 4, null), null, 8, null);
  }

  private void invalidateRefreshToken() {
    Logger2.i("SettingsDeveloperFragment", "invalidateRefreshToken");
    Context context = requireContext();

    AppPreferences prefs = new AppPreferences(context);
    // A fixed marker string replaces the refresh token, whatever its old value.
    prefs.setRefreshToken("INVALIDATED_TEST_REFRESH_TOKEN");

    InfoPresenter infoPresenter = InfoPresenter.instance;
    Context context_ = requireContext();
    View root = requireView();
    String message = getString(R.string.developer_token_invalidated);
    InfoPresenter.presentMessage$default(infoPresenter, context_, root, new Message2(message, Message2.MessageLevel.INFO, null, 4, null), null, 8, null);
  }

  public static final class Companion {

    private Companion() {}

    /**
     * Static bridge that takes the companion explicitly, letting the outer class reach the private
     * builder.
     */
    public static String createFakeAccessToken(Companion companion, String usersId) {
      return companion.buildExpiredToken(usersId);
    }

    // Puts a fake payload naming the given user between a fixed token header and signature.
    private String buildExpiredToken(String usersId) {
      Logger2.i("SettingsDeveloperFragment", "fakeExpiredAccessToken");

      // The user id is concatenated as is; a null id becomes the text null, giving
      // {"sauceUsersId":"null"}.
      String fakePayload = "{\"sauceUsersId\":\"" + usersId + "\"}";
      Logger2.i("SettingsDeveloperFragment", "fakeExpiredAccessToken: fakePayload=" + fakePayload);

      // URL-safe encoding lets the payload sit in a dot-separated token segment. The $default form
      // applies the helper's default for its second argument.
      String b64FakePayload = Base64Utils.encodeUrlSafe$default(fakePayload, null, 2, null);
      Logger2.i("SettingsDeveloperFragment", "fakeExpiredAccessToken: b64FakePayload=\'" + b64FakePayload + "\'");

      String fakeAccessToken =
        "eyJ4NXQjUzI1NiI6IkI4dlVpQ3pFWE5LUHVIS1ZmRjB1TVZJVGF0bmZVejZ5YnBZMUVuS2NITVkiLCJ4NXQiOiI4UExudVpLM0NkYnluVjdBcnphNm1sLXRRLVEiLCJraWQiOiJTSUdOSU5HX0tFWSIsImFsZyI6IlJTMjU2In0." +
          "{payload}" +
          ".OPrzDwuccUleOvy2zUqUuGfcDw6r9zmZIphp8OOpauUVTCVX8WaYQL6WxJgyP-PyAX8JDbkaA6haYNqeTmTtHaHCmP4BMIkXI_GscFpIZzeajp3Hj6txiS5JkEk2VxaVfrcMzmYg2Yt1lILSkB33p18vSYUoFnbfRS1r9kbwzslc2WWDhn1ghKff8gjWiuWDqE56Yocid9SgW4odfrVk2VZ8UG333xTCjmKCnyFoXIbGhgSytaUy_W3COb12vq93TjMPDT7ddMiyMb3zdj5h5nW2p2HLRLbM1z1OUddyo2UCLmA8eYELY8IgzszxgdQ2-WA7sJ8X4T8Tp4Vp2GpaSQ";
      // Literal, case-sensitive replacement (ignoreCase false): the single {payload} marker
      // becomes the encoded payload, producing header.payload.signature.
      String accessToken = StringsKt.replace(fakeAccessToken, "{payload}", b64FakePayload, false);

      return accessToken;
    }
  }
}
