package app.share;

import android.app.Application;
import android.content.Context;
import android.icu.text.RelativeDateTimeFormatter;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.f0_2;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.util.MediaIdentifier;

import api.ShowcaseApi;

import api.response2.PresentationResponse;

import api2.ApiResponse;
import api2.ApiUtils;
import api2.RetrofitAPI;

import app.core.ImageUrls;

import app.core2.Base64Utils;
import app.core2.HashUtils;

import feedback.Message;

import logging.Logger2;

import we.i_2;
import we.j_2;
import we.p_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShowcaseViewModel extends androidx.lifecycle.a_2 {

    public static final Companion Companion = new Companion();

    private final String tag = "ShowcaseActivityViewModel";

    private final Context context = f().getApplicationContext();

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
    private List<MediaIdentifier> mediaIds;

    public final String getCampaignId() {
        return campaignId;
    }
    public final void setCampaignId(final String id) { campaignId = id; }
    public String campaignId;

    public final f0_2<String> getTitleData() {
        return titleState;
    }
    private final f0_2<String> titleState = new f0_2<>("");

    public final f0_2<String> getDescriptionData() {
        return descriptionState;
    }
    private final f0_2<String> descriptionState = new f0_2<>("");

    public final f0_2<String> getPasswordData() { return passwordState; }
    private final f0_2<String> passwordState = new f0_2<>("");

    public final f0_2<Calendar> getExpirationData() { return expirationState; }
    private final f0_2<Calendar> expirationState = new f0_2<>(null);

    public final f0_2<Boolean> getAllowDownloadData() { return allowDownloadState; }
    private final f0_2<Boolean> allowDownloadState = new f0_2<>(false);

    public final LiveData<Boolean> getSharingState() { return getSharingData(); }

    private final i_2<f0_2<Boolean>> sharingState = j_2.a(BooleanStateInitializer.INSTANCE);
    private f0_2<Boolean> getSharingData() { return sharingState.getValue(); }

    public final LiveData<Message> getMessage() {
        return getMessageData();
    }

    public final void clearMessage() {
        if (getMessage().e() != null) {
            getMessageData().n(null);
        }
    }

    private final i_2<f0_2<Message>> messageState = j_2.a(MessageStateInitializer.INSTANCE);
    private f0_2<Message> getMessageData() { return messageState.getValue(); }

    public final LiveData<Uri> getShareUri() {
        return getShareUriData();
    }

    public final void clearShareUri() {
        if (getShareUri().e() != null) {
            getShareUriData().n(null);
        }
    }

    private final i_2<f0_2<Uri>> shareUriState = j_2.a(UriStateInitializer.INSTANCE);
    private f0_2<Uri> getShareUriData() {
        return shareUriState.getValue();
    }

    public final String getPasswordMask() {
        final String password = passwordState.e();
        final int pwLength = Math.min(password != null ? password.length() : 0, 20);
        if (pwLength == 0) {
            return context.getString(R.string.no_password_set);
        }
        else {
            return qf.l_2.v("\u2022", pwLength); // bullet points
        }
    }

    public final String getExpirationText() {
        final Calendar cal = expirationState.e();
        if (cal == null) {
            return context.getString(R.string.never_expire);
        }

        final Calendar today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR),
                  today.get(Calendar.MONTH),
                  today.get(Calendar.DAY_OF_MONTH),
                  0,0,0);
        long dur = cal.getTimeInMillis() - today.getTimeInMillis();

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
                getSharingData().n(false);

                final PresentationResponse resp = (PresentationResponse) (p_2.c(object) ? null : object);

                final boolean complete = RetrofitAPI.Companion.checkRetrofitResponse(context, resp, () -> shareShowcase()).isComplete();

                if (complete) {
                    onShareResult(resp);
                }
            }
        };

        try {
            final JSONObject object = buildRequestPayload();
            Logger2.info(tag, "shareShowcase: sending...");

            getSharingData().n(true);
            clearShareUri();

            new ApiResponse<>();

            // Create retrofit api and service call, register callback, and execute.
            final ShowcaseApi api = getService();

            final og.b_2<PresentationResponse> call = api.createPresentation(object.toString());
            call.I(new ShareCallback(rl));
        }
        catch (JSONException e) {
            Logger2.exception(tag, "shareShowcase: JSONException", e);

            getSharingData().n(false);
            showShareError(null);
        }
    }

    public final JSONObject buildRequestPayload() throws JSONException {
        Logger2.info(tag, "shareShowcaseRequestPayload");

        final JSONObject jsonObject = ApiUtils.getStandardParams(context);
        jsonObject.put("campaign_id", getCampaignId());

        final String title = (titleState.e() != null && !titleState.e().isEmpty()) ? titleState.e() : context.getString(R.string.share_from_sauce);
        jsonObject.put("title", Base64Utils.encodeUrlSafe(title, null, 2, null));

        final String desc = (descriptionState.e() != null && !descriptionState.e().isEmpty()) ? descriptionState.e() : context.getString(R.string.share_from_sauce_desc);
        jsonObject.put("description", Base64Utils.encodeUrlSafe(desc, null, 2, null));

        final List<MediaIdentifier> ids = mediaIds;
        if (ids == null || ids.isEmpty()) {
            throw new IllegalStateException("shareShowcase: mediaIds list contains no items to share");
        }

        final List<Object> mediaList = new ArrayList<>(ids.size());
        for (final MediaIdentifier id : ids) {
            mediaList.add(id.toJson());
        }

        jsonObject.put("media", new JSONArray(mediaList));

        final String password = passwordState.e();
        if (password != null && !password.isEmpty()) {
            jsonObject.put("password", HashUtils.hashStringMd5(password));
            jsonObject.put("b64Password", Base64Utils.encodeUrlSafe(password, null, 2, null));
        }

        final Calendar cal = expirationState.e();
        if (cal != null) {
            final String expiry = Companion.formatExpirationDate(cal);
            jsonObject.put("expiration", expiry);
        }

        Boolean downloadable = allowDownloadState.e();
        if (downloadable == null) {
            downloadable = false;
        }
        jsonObject.put("allow_download", downloadable.booleanValue());

        return jsonObject;
    }

    private void onShareResult(PresentationResponse response) {
        Logger2.info(tag, "processPresentationResponse");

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
        getMessageData().n(new Message(message != null
                                       ? message
                                       : context.getString(R.string.share_problem),
                                       Message.MessageLevel.ACKNOWLEDGE,
                                   null, 4, null));
    }

    private void onShareSuccess(PresentationResponse.Presentation presentation) {
        Logger2.info(tag, "onShareShowcaseSuccess: presentationId=" + (presentation != null ? presentation.getPresentationId() : null));

        // Extract the presentation id to create the share Uri.
        if (presentation != null) {
            final String pid = presentation.getPresentationId();
            if (pid != null) {
                // Convert to a link/Uri.
                String uri = ImageUrls.INSTANCE.getAppBaseUrl() + "/share/" + pid;

                Logger2.info(tag, "onShareShowcaseSuccess: shared at " + uri);
                getShareUriData().n(Uri.parse(uri));
            }
        }
    }

    private ShowcaseApi getService() {
        return showcaseService.getValue();
    }

    private final i_2<ShowcaseApi> showcaseService = j_2.a(new hf.a_2<ShowcaseApi>() {
        @Override
        public ShowcaseApi c() {
            return new RetrofitAPI(context, null, false, 0L, 14, null).createService(ShowcaseApi.class);
        }
    });

    public static final class Companion {
        public final String formatExpirationDate(final Calendar cal) {
            final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T00:00:00'XXX");
            df.setTimeZone(cal.getTimeZone());

            return df.format(cal.getTime());
        }

        private Companion() { }
    }
}
