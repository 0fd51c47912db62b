/*
 * Loads curated shots from the server and feeds them to BaseShotsUi. fetchShots sends the standard
 * parameters as a JSON query and checks the HTTP status, then the body's success flag, then the
 * list. It marks shots whose user tag is in the seen set as finished and passes the list to
 * onCuratedShotsReceived. Each failure path calls onShotsError, except a server error for which
 * the retry check is not yet complete. Shot clicks go to the registered listener. setSeenShotIds
 * must be called before a successful response arrives, because the loop reads the set without a
 * null check.
 */
package curated;

import android.content.Context;
import android.view.View;

import api2.ApiUtils;
import api2.RetrofitAPI;

import app.campaign.shots.BaseShotsUi;
import logging.Logger2;

import com.cytevo.android.sauce.campaign.shots.curated.CuratedShot;

import com.google.gson.reflect.TypeToken;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CuratedShotsUi extends BaseShotsUi<CuratedShot> {

    private static final String TAG = "CuratedShotsUi";

    /**
     * May stay null, in which case shot clicks are only logged.
     */
    private CuratedShotListener listener;
    private final CuratedShotsService service;
    private final RetrofitAPI network;
    /**
     * User tags already seen; required to be non-null by the time a successful response with shots
     * is handled.
     */
    private Set<String> seenShotIds;

    protected CuratedShotsUi(Context context, final View parent) {
        super(context, "", null, false, false, false, false, null, false, parent, 0);

        // Kept as a field because the response handler uses it for checkRetrofitResponse.
        network = new RetrofitAPI(context);
        service = network.createService(CuratedShotsService.class);
    }

    public void setSeenShotIds(Set<String> seenShotIds) {
        this.seenShotIds = seenShotIds;
    }

    @Override
    public void onShotClicked(CuratedShot shot) {
        Logger2.info(TAG, "onShotClicked: " + shot);
        if (listener != null) {
            listener.onCuratedShotSelected(shot);
        }
    }

    public void setShotListener(CuratedShotListener listener) {
        this.listener = listener;
    }

    @Override
    public Type getListType() {
        // A TypeToken subclass captures the generic List<? extends CuratedShot> type, which a
        // plain class literal cannot express.
        return new CuratedShotsTypeToken().getType();
    }

    private final static class CuratedShotsTypeToken extends TypeToken<List<? extends CuratedShot>> {
    }

    @Override
    public String getCacheKey() {
        return "curated_shots_v2";
    }

    @Override
    public void fetchShots() {
        Logger2.info(TAG, "getAPIShots");
        final JSONObject params = ApiUtils.getStandardParams(getContext());
        // The whole parameter object is serialized into the single json query parameter.
        final Call<CuratedShotsResponse> call = service.fetchCuratedShots(params.toString());
        // enqueue runs the call asynchronously; on Android, Retrofit delivers these callbacks on
        // the main thread by default.
        call.enqueue(new Callback<CuratedShotsResponse>() {
            @Override
            public void onResponse(Call<CuratedShotsResponse> call, Response<CuratedShotsResponse> r) {
                // isSuccessful is false for any HTTP status outside 200 to 299.
                if (!r.isSuccessful()) {
                    Logger2.info(TAG, "getAPIShots: !r.isSuccessful(): " + r.message());
                    onShotsError();
                    return;
                }
                final CuratedShotsResponse response = r.body();
                if (response == null || !response.getSuccess()) {
                    // A null body is logged with the text "null" and also goes through the retry
                    // check.
                    String error = response != null ? response.getError() : "null";
                    Logger2.info(TAG, "getAPIShots: !response.isSuccess(): " + error);
                    // The error is shown only when the returned result reports isComplete();
                    // otherwise it returns quietly and leaves the retry callback to act.
                    if (network.checkRetrofitResponse(error, getRetryCallback()).isComplete()) {
                        onShotsError();
                    }
                    return;
                }
                Logger2.info(TAG, "getAPIShots: success");
                // A missing list on success is reported as an error, because the loop below iterates it directly.
                final List<CuratedShot> shots = response.getShots();
                if (shots == null) {
                    Logger2.info(TAG, "getAPIShots: null shots");
                    onShotsError();
                    return;
                }
                // Shots the user has already seen are shown as finished
                for (final CuratedShot shot : shots) {
                    // Example: with seen tags {"a"} and shots tagged "a" and "b", only the first
                    // is marked finished.
                    if (seenShotIds.contains(shot.getUserTag())) {
                        shot.markFinished();
                    }
                }
                onCuratedShotsReceived(shots);
            }

            @Override
            public void onFailure(Call<CuratedShotsResponse> call, Throwable t) {
                Logger2.error(TAG, "getAPIShots: onFailure", t);
                // Transport and conversion failures end here and are handled like a failed
                // response.
                onShotsError();
            }
        });
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
