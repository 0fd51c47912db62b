/*
 * Fetches music genres, a genre's music list and single music items from the remote API, then
 * hands the mapped app models to a CompletionHandler. Each public method builds the standard JSON
 * parameters, gets the lazily created Retrofit service and enqueues an asynchronous call, so it
 * returns before any result exists. A transport failure or a non-2xx status completes with a null
 * result and the shared notifier. A body that reports failure goes through
 * RetrofitAPI.Companion.checkErrorMessage with a retry that re-invokes the same public method. On
 * success, the response items are mapped and the handler completes with a null message.
 */
package app.music2;

import android.content.Context;

import api2.ApiUtils;
import api2.RetrofitAPI;

import com.cytevo.android.sauce.R;

import com.cytevo.android.music.MusicGenreItem;
import com.cytevo.android.music.MusicItem;

import feedback.Message2;

import kotlin.jvm.functions.Function0;

import logging.Logger2;

import music.model.MusicGenresResponse;
import music.model.MusicItemResponse;
import music.model.MusicListResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class MusicApiController {

    /**
     * The handler receives either a result with a null message or a null result with the notifier.
     * A success can still yield a null result when the response field is absent.
     */
    public interface CompletionHandler<T> {
        void onComplete(T result, Message2 message);
    }

    private final Context context;
    private final String tag = "MusicAPIController";
    // Retrofit service, created on first use.
    private final Lazy<MusicApi> apiService = LazyKt.lazy(
            new Function0<MusicApi>() {
                @Override
                public MusicApi invoke() {
                    return new RetrofitAPI(context).createService(MusicApi.class);
                }
            }
    );
    /**
     * A single Message2 is shared by every failed call, so all failures report the same
     * problem_processing_request text whatever the cause.
     */
    private final Message2 notifier;

    public MusicApiController(Context context){
        this.context = context;
        notifier = new Message2(
                context,
                R.string.problem_processing_request,
                Message2.MessageLevel.INFO_PROMINENT,
                null,
                8,
                null
        );
    }

    private MusicApi getApiService(){
        return apiService.getValue();
    }

    private MusicItem toMusicItem(MusicItemResponse.MusicItem item){
        // getDurationMs returns a boxed value that may be null; a missing duration becomes 0
        // instead of throwing on unboxing.
        final Integer durationMs = item.getDurationMs();
        return new MusicItem(
                item.getId(),
                item.getTitle(),
                item.getDescription(),
                item.getGenre(),
                item.getUrl(),
                item.getThumbnail(),
                durationMs != null ? durationMs : 0,
                item.getPreview(),
                false,
                256,
                null
        );
    }

    private MusicGenreItem toMusicGenre(MusicGenresResponse.MusicGenre i){
        return new MusicGenreItem(i.getGenre(), i.getThumbnail());
    }

    public void getMusicGenres(final CompletionHandler<List<MusicGenreItem>> completionHandler){
        Logger2.i(tag, "getMusicGenres");
        // Fresh parameters are built for each call, including retries, because a retry re-enters
        // this method rather than reusing the earlier Call.
        final JSONObject json = ApiUtils.getStandardParams(context);
        final MusicApi api = getApiService();
        api.getMusicGenres(json.toString()).enqueue(
                new Callback<MusicGenresResponse>() {

                    // A Retrofit Call cannot be enqueued twice, so retrying re-invokes
                    // getMusicGenres, which builds new parameters and a new Call for the same
                    // handler.
                    private void retry(final CompletionHandler<List<MusicGenreItem>> completionHandler) {
                        Logger2.i(tag, "getMusicGenres: retrying");
                        getMusicGenres(completionHandler);
                    }

                    @Override
                    public void onFailure(
                            Call<MusicGenresResponse> call, Throwable t
                    ) {
                        Logger2.error(tag, "getMusicGenres: onFailure", t);
                        // Network or conversion failures complete with no result and the notifier;
                        // no retry is attempted on this path.
                        completionHandler.onComplete(null, notifier);
                    }

                    @Override
                    public void onResponse(
                            Call<MusicGenresResponse> call,
                            Response<MusicGenresResponse> r
                    ) {
                        String msg;

                        // An unsuccessful HTTP status is not retried either; r.errorBody() is only logged.
                        if(!r.isSuccessful()) {
                            Logger2.i(tag, "getMusicGenres: !r.isSuccessful(): "+r.errorBody());
                            completionHandler.onComplete(null, notifier);
                            return;
                        }

                        final MusicGenresResponse response = r.body();
                        // Boolean.TRUE.equals treats a null success flag the same as false, so a
                        // body without the flag counts as a failure.
                        if(response == null || !Boolean.TRUE.equals(response.getSuccess())) {
                            // A missing body or missing error text is logged as "<null>", and that
                            // string is still passed to checkErrorMessage.
                            msg = response != null ? response.getError() : null;
                            if(msg == null)
                                msg = "<null>";
                            Logger2.i(tag, "getMusicGenres: !response.isSuccess: "+msg);
                            // The handler is called here only when the returned object reports
                            // isComplete(). Otherwise this callback returns without calling it,
                            // leaving the retry lambda as the only way the caller hears back.
                            if(RetrofitAPI.Companion.checkErrorMessage(
                                    context,
                                    msg,
                                    () -> retry(completionHandler)
                            ).isComplete())
                                completionHandler.onComplete(null, notifier);
                            return;
                        }

                        Logger2.i(tag, "getMusicGenres: success");
                        List<MusicGenreItem> t = null;
                        final Iterable<MusicGenresResponse.MusicGenre> genres = response.getGenres();
                        // A successful response with no genres field completes with a null list,
                        // while an empty genres field yields an empty list.
                        if(genres != null) {
                            t = new ArrayList<>();
                            for(MusicGenresResponse.MusicGenre genre : genres)
                                t.add(toMusicGenre(genre));
                        }

                        completionHandler.onComplete(t, null);
                    }
                }
        );
    }

    public void getMusicItem(
            String musicId,
            final CompletionHandler<MusicItem> completionHandler
    ){
        Logger2.i(tag, "getMusicItem: "+musicId);
        final JSONObject json = ApiUtils.getStandardParams(context);
        final MusicApi api = getApiService();
        api.getMusic(musicId, json.toString()).enqueue(
                new Callback<MusicItemResponse>() {
                    private void retry(
                            final String musicId,
                            final CompletionHandler<MusicItem> completionHandler
                    ) {
                        Logger2.i(tag, "getMusicItem: retrying");
                        // Passes the same musicId and handler, so a retried lookup targets the
                        // same item.
                        getMusicItem(musicId, completionHandler);
                    }

                    @Override
                    public void onFailure(Call<MusicItemResponse> call, Throwable t) {
                        Logger2.error(tag, "getMusicItem: onFailure", t);
                        completionHandler.onComplete(null, notifier);
                    }

                    @Override
                    public void onResponse(
                            Call<MusicItemResponse> call,
                            Response<MusicItemResponse> r
                    ) {
                        String msg;

                        if(!r.isSuccessful()) {
                            Logger2.i(tag, "getMusicItem: !r.isSuccessful(): "+r.errorBody());
                            completionHandler.onComplete(null, notifier);
                            return;
                        }

                        final MusicItemResponse response = r.body();
                        if(response == null || !Boolean.TRUE.equals(response.getSuccess())) {
                            msg = response != null ? response.getError() : null;
                            if(msg == null)
                                msg = "<null>";
                            Logger2.i(tag, "getMusicItem: !response.isSuccess: "+msg);
                            if(RetrofitAPI.Companion.checkErrorMessage(
                                    context,
                                    msg,
                                    () -> retry(musicId, completionHandler)
                            ).isComplete())
                                completionHandler.onComplete(null, notifier);
                            return;
                        }

                        Logger2.i(tag, "getMusicItem: success");
                        MusicItem t = null;
                        final MusicItemResponse.MusicItem music = response.getMusic();
                        // A success without a music object completes with a null item and a null
                        // message.
                        if(music != null)
                            t = toMusicItem(music);

                        completionHandler.onComplete(t, null);
                    }
                }
        );
    }

    public void getMusicList(
            String genre,
            final CompletionHandler<List<MusicItem>> completionHandler
    ){
        Logger2.i(tag, "getMusicList: genre="+genre);
        final JSONObject json = ApiUtils.getStandardParams(context);
        // The genre goes into the same JSON object as the standard parameters. A JSONException is
        // rethrown unchecked on the caller's thread before any request is enqueued.
        try {
            json.put("genre", genre);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        final MusicApi api = getApiService();
        api.getMusicList(json.toString()).enqueue(
                new Callback<MusicListResponse>() {
                    private void retry(
                            String genre,
                            final CompletionHandler<List<MusicItem>> completionHandler
                    ) {
                        Logger2.i(tag, "getMusicList: retrying");
                        getMusicList(genre, completionHandler);
                    }

                    @Override
                    public void onFailure(Call<MusicListResponse> call, Throwable t) {
                        Logger2.error(tag, "getMusicList: onFailure", t);
                        completionHandler.onComplete(null, notifier);
                    }

                    @Override
                    public void onResponse(
                            Call<MusicListResponse> call,
                            Response<MusicListResponse> r
                    ) {
                        String msg;

                        if (!r.isSuccessful()) {
                            Logger2.i(tag, "getMusicList: !r.isSuccessful(): " + r.errorBody());
                            completionHandler.onComplete(null, notifier);
                            return;
                        }

                        final MusicListResponse response = r.body();
                        if (response == null || !Boolean.TRUE.equals(response.getSuccess())) {
                            msg = response != null ? response.getError() : null;
                            if (msg == null)
                                msg = "<null>";
                            Logger2.i(tag, "getMusicList: !response.isSuccess: " + msg);
                            // The same completion rule as in getMusicGenres applies: the handler
                            // runs only when checkErrorMessage's result is complete.
                            if (RetrofitAPI.Companion.checkErrorMessage(
                                    context,
                                    msg,
                                    () -> retry(genre, completionHandler)
                            ).isComplete())
                                completionHandler.onComplete(null, notifier);
                            return;
                        }

                        Logger2.i(tag, "getMusicList: success");
                        List<MusicItem> t = null;
                        final Iterable<MusicItemResponse.MusicItem> musicList = response.getMusicList();
                        // Each item goes through toMusicItem, so missing durations become 0 in the
                        // list as well.
                        if (musicList != null) {
                            t = new ArrayList<>();
                            for (MusicItemResponse.MusicItem item : musicList)
                                t.add(toMusicItem(item));
                        }

                        completionHandler.onComplete(t, null);
                    }
                }
        );
    }
}
