/*
 * Holds the form state for sharing a set of media as a presentation, sends the create request, and
 * publishes progress, the resulting link and any error through LiveData. The screen fills the
 * title, description, password, expiration and download LiveData and sets mediaIds and campaignId.
 * shareShowcase then builds the JSON payload, raises the sharing flag, clears the old link and
 * enqueues the call through ShareCallback. Its listener lowers the flag, lets RetrofitAPI vet the
 * response, and routes it to either a share Uri or a Message. The sharing, message and Uri
 * LiveData and the service are created lazily on first use.
 */
package app.share;

import android.app.Application;
import android.content.Context;
import android.icu.text.RelativeDateTimeFormatter;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.util.MediaIdentifier;

import app.api.OceApi;
import retrofit2.Call;

import api.response2.PresentationResponse;

import api2.ApiResponse;
import api2.ApiUtils;
import api2.RetrofitAPI;

import app.core.ImageUrls;

import app.core2.Base64Utils;
import app.core2.HashUtils;

import feedback.Message2;

import logging.Logger2;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShowcaseViewModel extends androidx.lifecycle.AndroidViewModel {

    public static final Companion Companion = new Companion();

    private final String tag = "ShowcaseActivityViewModel";

    /**
     * The application context outlives any activity, so it is used for strings and the service.
     */
    private final Context context = getApplication().getApplicationContext();

    public ShowcaseViewModel(Application application) {
        super(application);
        Logger2.info(tag, "init: new instance created");
    }

    public final void setMediaIds(List<MediaIdentifier> mediaIds) {
        this.mediaIds = mediaIds;
    }

    public final List<MediaIdentifier> getMediaIds() {
        return mediaIds;
    }
    /**
     * Must hold at least one item before buildRequestPayload runs, or that method throws.
     */
    private List<MediaIdentifier> mediaIds;

    public final String getCampaignId() {
        return campaignId;
    }
    public final void setCampaignId(final String id) { campaignId = id; }
    public String campaignId;

    public final MutableLiveData<String> getTitleData() {
        return titleState;
    }
    private final MutableLiveData<String> titleState = new MutableLiveData<>("");

    public final MutableLiveData<String> getDescriptionData() {
        return descriptionState;
    }
    private final MutableLiveData<String> descriptionState = new MutableLiveData<>("");

    public final MutableLiveData<String> getPasswordData() { return passwordState; }
    private final MutableLiveData<String> passwordState = new MutableLiveData<>("");

    public final MutableLiveData<Calendar> getExpirationData() { return expirationState; }
    private final MutableLiveData<Calendar> expirationState = new MutableLiveData<>(null);

    public final MutableLiveData<Boolean> getAllowDownloadData() { return allowDownloadState; }
    private final MutableLiveData<Boolean> allowDownloadState = new MutableLiveData<>(false);

    public final LiveData<Boolean> getSharingState() { return getSharingData(); }

    private final Lazy<MutableLiveData<Boolean>> sharingState = LazyKt.lazy(BooleanStateInitializer.INSTANCE);
    private MutableLiveData<Boolean> getSharingData() { return sharingState.getValue(); }

    public final LiveData<Message2> getMessage() {
        return getMessageData();
    }

    public final void clearMessage() {
        if (getMessage().getValue() != null) {
            getMessageData().setValue(null);
        }
    }

    private final Lazy<MutableLiveData<Message2>> messageState = LazyKt.lazy(MessageStateInitializer.INSTANCE);
    private MutableLiveData<Message2> getMessageData() { return messageState.getValue(); }

    public final LiveData<Uri> getShareUri() {
        return getShareUriData();
    }

    public final void clearShareUri() {
        if (getShareUri().getValue() != null) {
            getShareUriData().setValue(null);
        }
    }

    private final Lazy<MutableLiveData<Uri>> shareUriState = LazyKt.lazy(UriStateInitializer.INSTANCE);
    private MutableLiveData<Uri> getShareUriData() {
        return shareUriState.getValue();
    }

    public final String getPasswordMask() {
        final String password = passwordState.getValue();
        // The length is capped at 20, so a 25-character password shows 20 bullets; a null or empty
        // password shows the no-password text.
        final int pwLength = Math.min(password != null ? password.length() : 0, 20);
        if (pwLength == 0) {
            return context.getString(R.string.no_password_set);
        }
        else {
            return kotlin.text.StringsKt.repeat("\u2022", pwLength); // bullet points
        }
    }

    public final String getExpirationText() {
        final Calendar cal = expirationState.getValue();
        if (cal == null) {
            return context.getString(R.string.never_expire);
        }

        // Today is truncated to local midnight, so the difference counts whole days from the start
        // of today.
        final Calendar today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR),
                  today.get(Calendar.MONTH),
                  today.get(Calendar.DAY_OF_MONTH),
                  0,0,0);
        today.set(Calendar.MILLISECOND, 0);
        long dur = cal.getTimeInMillis() - today.getTimeInMillis();

        // TimeUnit.convert truncates, so an expiration 3 days and 5 hours past midnight today
        // gives 3; the direction is always NEXT, so the text reads as a future offset.
        String value = RelativeDateTimeFormatter.getInstance()
                                                .format(TimeUnit.DAYS.convert(dur, TimeUnit.MILLISECONDS),
                                                        RelativeDateTimeFormatter.Direction.NEXT,
                                                        RelativeDateTimeFormatter.RelativeUnit.DAYS);
        return value;
    }

    public final void shareShowcase() {

        Logger2.info(tag, "shareShowcase");

        final ApiResponse.ResponseListener rl = new ApiResponse.ResponseListener() {
            @Override
            public void onEvent(Object object, int result) {
                Logger2.info(tag, "shareShowcase: completed");
                // The flag is lowered first so progress ends whatever the outcome.
                getSharingData().setValue(false);

                // ShareCallback sends a Result.Failure for errors; it becomes null here, so
                // failures follow the same path as an empty response.
                final PresentationResponse resp = (PresentationResponse) (object instanceof Result.Failure ? null : object);

                // Receives a lambda that restarts the whole share; the response is processed only
                // when the check reports complete.
                final boolean complete = RetrofitAPI.Companion.checkRetrofitResponse(context, resp, () -> shareShowcase()).isComplete();

                if (complete) {
                    onShareResult(resp);
                }
            }
        };

        try {
            // The payload is built before any state changes, so a JSONException leaves the
            // previous link untouched and only posts a generic error. An IllegalStateException
            // from an empty media list is not caught and reaches the caller.
            final JSONObject object = buildRequestPayload();
            Logger2.info(tag, "shareShowcase: sending...");

            getSharingData().setValue(true);
            // Clearing the old Uri means observers only see the link from this request.
            clearShareUri();

            new ApiResponse<>();

            // Create retrofit api and service call, register callback, and execute.
            final OceApi api = getService();

            final Call<PresentationResponse> call = api.createPresentation(object.toString());
            // On Android, Retrofit delivers enqueue callbacks on the main thread, which the
            // listener's setValue calls require.
            call.enqueue(new ShareCallback(rl));
        }
        catch (JSONException e) {
            Logger2.exception(tag, "shareShowcase: JSONException", e);

            getSharingData().setValue(false);
            showShareError(null);
        }
    }

    public final JSONObject buildRequestPayload() throws JSONException {
        Logger2.info(tag, "shareShowcaseRequestPayload");

        final JSONObject jsonObject = ApiUtils.getStandardParams(context);
        // org.json drops the key when the value is null, so an unset campaign id is simply absent.
        jsonObject.put("campaign_id", getCampaignId());

        // Null or empty text falls back to a default string, and the value is sent URL-safe Base64
        // encoded.
        final String title = (titleState.getValue() != null && !titleState.getValue().isEmpty()) ? titleState.getValue() : context.getString(R.string.share_from_sauce);
        jsonObject.put("title", Base64Utils.encodeUrlSafe$default(title, null, 2, null));

        final String desc = (descriptionState.getValue() != null && !descriptionState.getValue().isEmpty()) ? descriptionState.getValue() : context.getString(R.string.share_from_sauce_desc);
        jsonObject.put("description", Base64Utils.encodeUrlSafe$default(desc, null, 2, null));

        final List<MediaIdentifier> ids = mediaIds;
        if (ids == null || ids.isEmpty()) {
            throw new IllegalStateException("shareShowcase: mediaIds list contains no items to share");
        }

        final List<Object> mediaList = new ArrayList<>(ids.size());
        for (final MediaIdentifier id : ids) {
            mediaList.add(id.toJson());
        }

        jsonObject.put("media", new JSONArray(mediaList));

        final String password = passwordState.getValue();
        // Both password fields are sent only for a non-empty password.
        if (password != null && !password.isEmpty()) {
            jsonObject.put("password", HashUtils.hashStringMd5(password));
            jsonObject.put("b64Password", Base64Utils.encodeUrlSafe$default(password, null, 2, null));
        }

        final Calendar cal = expirationState.getValue();
        if (cal != null) {
            final String expiry = Companion.formatExpirationDate(cal);
            jsonObject.put("expiration", expiry);
        }

        // An unset flag is sent as false.
        Boolean downloadable = allowDownloadState.getValue();
        if (downloadable == null) {
            downloadable = false;
        }
        jsonObject.put("allow_download", downloadable.booleanValue());

        return jsonObject;
    }

    private void onShareResult(PresentationResponse response) {
        Logger2.info(tag, "processPresentationResponse");

        // Boolean.TRUE.equals treats a null success value as failure.
        if (response != null &&
            Boolean.TRUE.equals(response.getSuccess())) {

            onShareSuccess(response.getPresentation());
        }
        else {
            showShareError(response != null
                           ? response.getError()
                           : null);
        }
    }

    private void showShareError(String message) {
        Logger2.error(tag, "onShareShowcaseFailed: message='" + message + "'");
        // A null message falls back to the generic share problem text, and the level asks the user
        // to acknowledge it.
        getMessageData().setValue(new Message2(message != null
                                       ? message
                                       : context.getString(R.string.share_problem),
                                       Message2.MessageLevel.ACKNOWLEDGE,
                                   null, 4, null));
    }

    private void onShareSuccess(PresentationResponse.Presentation presentation) {
        Logger2.info(tag, "onShareShowcaseSuccess: presentationId=" + (presentation != null ? presentation.getPresentationId() : null));

        // Extract the presentation id to create the share Uri.
        if (presentation != null) {
            final String pid = presentation.getPresentationId();
            // Without a presentation id nothing is published: the flag is already lowered and no
            // message is shown. With id abc, the link is the app base URL followed by /share/abc.
            if (pid != null) {
                // Convert to a link/Uri.
                String uri = ImageUrls.Instance.getAppBaseUrl() + "/share/" + pid;

                Logger2.info(tag, "onShareShowcaseSuccess: shared at " + uri);
                getShareUriData().setValue(Uri.parse(uri));
            }
        }
    }

    private OceApi getService() {
        return showcaseService.getValue();
    }

    /**
     * Created once on the first share and reused by retries.
     */
    private final Lazy<OceApi> showcaseService = LazyKt.lazy(new kotlin.jvm.functions.Function0<OceApi>() {
        @Override
        public OceApi invoke() {
            return new RetrofitAPI(context).createService(OceApi.class);
        }
    });

    public static final class Companion {
        public final String formatExpirationDate(final Calendar cal) {
            // The quoted part prints a fixed midnight time, so only the calendar's day is kept;
            // XXX adds the zone offset, such as +02:00, or Z for UTC.
            final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T00:00:00'XXX");
            // Using the calendar's own zone keeps its day from shifting when the time is converted
            // to the device's default zone.
            df.setTimeZone(cal.getTimeZone());

            return df.format(cal.getTime());
        }

        private Companion() { }
    }
}
