/*
 * Fetches a campaign preview for a code and reports the outcome to an optional PreviewListener.
 * previewCampaign sends the code with the standard request parameters as an asynchronous Retrofit
 * call. Its callback sorts the result into a transport failure, an HTTP error, a server-reported
 * error, or a success carrying the campaign and two join flags. Server-reported errors go through
 * the RetrofitAPI instance, which also built the service, before anything is reported. The
 * listener field is read only when the callback runs, so it can be set or replaced after a request
 * is sent.
 */
package app.campaign.preview;

import android.content.Context;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;

import api2.ApiUtils;
import api2.RetrofitAPI;

import app.campaign.api.CampaignApi;
import logging.Logger2;

import feedback.InfoPresenter;
import feedback.Message2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

public final class CampaignPreviewer {
  public static final Companion Companion = new Companion(null);

  /**
   * Held weakly, so a request still in flight does not keep the context alive; every use checks
   * for a collected context first.
   */
  private final WeakReference<Context> listener;

  private final RetrofitAPI retryHandler;
  private final CampaignApi previewApi;

  private PreviewListener listener2;

  /**
   * Receives the outcome of a campaign preview request.
   */
  public interface PreviewListener {
    void onCampaignLoaded(String code, Campaign campaign, boolean alreadyJoined, boolean userCanJoin, String nid);

    void onPreviewError();

    void onInvalidCode();
  }

  public CampaignPreviewer(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    this.listener = new WeakReference<>(context);
    this.retryHandler = new RetrofitAPI(context);
    this.previewApi = retryHandler.createService(CampaignApi.class);
  }

  /**
   * Does nothing once the context has been collected, so late callbacks show no message.
   */
  private void showMessage(int msgResId) {
    Context context = listener.get();
    if (context == null) {
      return;
    }
    InfoPresenter.presentCompatById$default(context, msgResId, Message2.MessageLevel.INFO_PROMINENT, null, null, 24, null);
  }


  public final void previewCampaign(
      final String code,
      String nid) {
    // With no context the request parameters cannot be built, so the listener gets onPreviewError
    // and no message is shown.
    Context context = listener.get();
    if (context == null) {
      if (listener2 != null) {
        listener2.onPreviewError();
      }
      return;
    }

    JSONObject json = ApiUtils.getStandardParams(context);

    CampaignApi pv = previewApi;
    // A null code fails here, before any request is sent.
    Intrinsics.checkNotNull(code);
    final Call<PreviewCampaignResponse> retrofitCall = pv.getCampaignPreview(code, json.toString());

    retrofitCall.enqueue(new Callback<PreviewCampaignResponse>() {

      @Override
      public void onFailure(Call<PreviewCampaignResponse> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        Logger2.error("CampaignPreviewer", "previewCampaign: onFailure", t);
        showMessage(R.string.problem_previewing_campaign);
        if (listener2 != null) {
          listener2.onPreviewError();
        }
      }

      @Override
      public void onResponse(Call<PreviewCampaignResponse> call, Response<PreviewCampaignResponse> r) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(r, "r");

        if (!r.isSuccessful()) {
          Logger2.info("CampaignPreviewer", "previewCampaign: !r.isSuccessful(): " + r.errorBody());

          showMessage(R.string.problem_previewing_campaign);
          if (listener2 != null) {
            listener2.onPreviewError();
          }
          return;
        }
        PreviewCampaignResponse resp = r.body();

        // A null body counts as a failure just like success=false; its error text is then the
        // literal "null".
        if (!(resp != null && Boolean.valueOf(resp.getSuccess()).booleanValue())) {
          String errorMsg = resp != null ? resp.getError() : "null";
          Logger2.info("CampaignPreviewer", "previewCampaign: !response.isSuccess(): " + errorMsg);
          // The handler gets a lambda that re-runs this preview with the same code and nid. Only
          // when its result is complete are the invalid-code callback or error message and
          // onPreviewError reported; otherwise this callback reports nothing.
          if (retryHandler.checkRetrofitResponse(errorMsg, () -> retryPreview(CampaignPreviewer.this, code, nid)).isComplete()) {
            // An "Invalid code" reply triggers onInvalidCode instead of the generic message, and
            // still falls through to onPreviewError below.
            if (Intrinsics.areEqual(errorMsg, "Invalid code")) {
              if (listener2 != null) {
                listener2.onInvalidCode();
              }
            } else {
              showMessage(R.string.problem_previewing_campaign);
            }
            if (listener2 != null) {
              listener2.onPreviewError();
            }
          }
          return;
        }

        Campaign campaign = resp.getCampaign();
        boolean wasAlreadyJoined = resp.getAlreadyJoined();
        boolean userCanJoin = resp.getUserCanJoin();
        Logger2.info("CampaignPreviewer", "previewCampaign: success: alreadyJoined: " + wasAlreadyJoined + "; userCanJoin: " + userCanJoin);

        if (listener2 != null) {
          // A successful reply must carry a campaign; a null one fails here.
          Intrinsics.checkNotNull(campaign);
          listener2.onCampaignLoaded(code, campaign, wasAlreadyJoined, userCanJoin, nid);
        }
      }

      private static final void retryPreview(CampaignPreviewer this$0, String code, String nid) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.previewCampaign(code, nid);
      }

    });
  }

  public final void setListener(PreviewListener listener) {
    this.listener2 = listener;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
