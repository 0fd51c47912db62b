/*
 * Sends create and update requests for a campaign shot through a Retrofit service built from the
 * owning fragment's context. It reports each result as an on-screen message and to an optional
 * listener. The fragment is held weakly; if it has gone, or a required id is empty, the listener
 * is told the work finished and no request is made. A successful response becomes a Shot passed to
 * onShotAdded. Other error bodies go to the request helper's checkRetrofitResponse together with a
 * callback that reruns the same call, and the listener hears onFinished only once the helper
 * reports the check complete.
 */
package app.campaign;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.campaign.shots.CampaignShotsApi;
import app.campaign.shots.ShotRef;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.shots.Shot;

import api2.ApiUtils;
import api2.BaseResponse;
import api2.RetrofitAPI;

import app.core2.Base64Utils;

import feedback.Message2;
import feedback.InfoPresenter;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

public final class ShotAdder {

  private final String tag = "ShotAdder";

  private final RetrofitAPI requestHelper;
  private final CampaignShotsApi shotService;

  /**
   * Optional and replaceable at any time through setListener; each callback reads the field when
   * the response arrives and checks it for null first.
   */
  private ShotListener listener;

  /**
   * A weak reference lets a pending request outlive the fragment without keeping it reachable;
   * once it is cleared, messages are skipped.
   */
  private final WeakReference<Fragment> ownerRef;

  /**
   * requireContext throws if the fragment is not attached, so an instance can only be built while
   * the fragment has a context.
   */
  public ShotAdder(Fragment owner) {
    ownerRef = new WeakReference<>(owner);
    requestHelper = new RetrofitAPI(owner.requireContext());
    shotService = requestHelper.createService(CampaignShotsApi.class);
  }

  public final void addShot(String campaignId, String description, String userTag) {
    Fragment owner = ownerRef.get();
    // A cleared fragment or an empty campaign id skips the request and goes straight to the else
    // branch, which only signals onFinished.
    if (owner != null && !TextUtils.isEmpty(campaignId)) {
      JSONObject jsonObject = ApiUtils.getStandardParams(owner.requireContext());

      try {
        // The description is sent URL-safe Base64 encoded, while the user tag goes as plain text;
        // if either put fails, the method logs and stops before any request is sent.
        jsonObject.put("description", Base64Utils.encodeUrlSafe(description));
        jsonObject.put("user_tag", userTag);
      } catch (JSONException ex) {
        Logger2.logException(tag, "addShot", ex);
        return;
      }

      CampaignShotsApi shotApi = shotService;
      String jsonBody = jsonObject.toString();

      shotApi.createShot(campaignId, jsonBody).enqueue(new Callback<ShotRef>() {

        @Override
        public void onFailure(Call<ShotRef> call, Throwable t) {
          Logger2.logError(tag, "addShot: onFailure", t);
          showResourceMessage(R.string.campaign_shot_add_problem);
          ShotListener listener = ShotAdder.this.listener;
          if (listener != null) {
            listener.onFinished();
          }
        }

        @Override
        public void onResponse(Call<ShotRef> call, Response<ShotRef> response) {
          // Non-2xx HTTP status: logs the raw error body, shows the generic problem message and
          // ends the flow.
          if (!response.isSuccessful()) {
            Logger2.logInfo(tag, "addShot: !r.isSuccessful(): " + response.errorBody());
            showResourceMessage(R.string.campaign_shot_add_problem);
            ShotListener listener = ShotAdder.this.listener;
            if (listener != null) {
              listener.onFinished();
            }
            return;
          }

          final ShotRef shotRef = response.body();
          // Only an explicit false counts as failure, so a body whose success value is null is
          // treated as added.
          if (shotRef != null && !Boolean.FALSE.equals(shotRef.getSuccess())) {
            showResourceMessage(R.string.campaign_shot_added);
            // The Shot combines the server-issued id with the caller's own tag and description
            // rather than data echoed back by the server.
            Shot shot = new Shot(shotRef.getShotId(), userTag, description, -1);
            ShotListener listener = ShotAdder.this.listener;
            if (listener != null) {
              listener.onShotAdded(shot);
            }
            return;
          }

          // A missing body is logged and checked as the literal text "null".
          String errorMessage = shotRef != null ? shotRef.getError() : "null";
          Logger2.logInfo(tag, "addShot: !response.isSuccess(): " + errorMessage);
          RetrofitAPI requestHelper = ShotAdder.this.requestHelper;
          // The helper gets a lambda that reruns addShot with the same arguments; when isComplete
          // is false this callback shows nothing and leaves any retry and the final outcome to
          // that rerun.
          boolean handled = requestHelper
              .checkRetrofitResponse(errorMessage, () -> {
                retryAddShot(ShotAdder.this, campaignId, description, userTag);
              })
              .isComplete();
          if (handled) {
            // This one server error is shown verbatim; every other handled error gets the generic
            // message.
            if ("Shot already exists".equals(errorMessage)) {
              showTextMessage(errorMessage);
            } else {
              showResourceMessage(R.string.campaign_shot_add_problem);
            }
            ShotListener listener = ShotAdder.this.listener;
            if (listener != null) {
              listener.onFinished();
            }
          }
        }

        // Retrying re-enters addShot, which re-reads the weak fragment reference and rebuilds the
        // request parameters from scratch.
        private final void retryAddShot(ShotAdder shotAdder, String campaignId,
                                        String description, String userTag) {
          shotAdder.addShot(campaignId, description, userTag);
        }
      });
    } else {
      ShotListener finishListener = listener;
      if (finishListener != null) {
        finishListener.onFinished();
      }
    }
  }

  /**
   * Same flow as addShot but also requires a non-empty shot id; only the description goes in the
   * body, while userTag is just copied into the Shot reported on success.
   */
  public final void editShot(String campaignId, String description, String shotId, String userTag) {
    Fragment owner = ownerRef.get();
    if (owner != null && !TextUtils.isEmpty(campaignId) && !TextUtils.isEmpty(shotId)) {
      JSONObject jsonObject = ApiUtils.getStandardParams(owner.requireContext());

      try {
        jsonObject.put("description", Base64Utils.encodeUrlSafe(description));
      } catch (JSONException ex) {
        Logger2.logException(tag, "editShot", ex);
        return;
      }

      CampaignShotsApi shotApi = shotService;
      String jsonBody = jsonObject.toString();
      shotApi.updateShot(campaignId, shotId, jsonBody).enqueue(new Callback<BaseResponse>() {

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
          Logger2.logError(tag, "editShot: onFailure", t);
          showResourceMessage(R.string.campaign_shot_update_problem);
          ShotListener listener = ShotAdder.this.listener;
          if (listener != null) {
            listener.onFinished();
          }
        }

        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
          if (!response.isSuccessful()) {
            Logger2.logInfo(tag, "editShot: !r.isSuccessful(): " + response.errorBody());
            showResourceMessage(R.string.campaign_shot_update_problem);
            ShotListener listener = ShotAdder.this.listener;
            if (listener != null) {
              listener.onFinished();
            }
            return;
          }

          final BaseResponse baseResponse = response.body();
          // As in addShot, a null success value counts as success.
          if (baseResponse != null && !Boolean.FALSE.equals(baseResponse.getSuccess())) {
            showResourceMessage(R.string.campaign_shot_updated);
            Shot shot = new Shot(shotId, userTag, description, -1);
            ShotListener listener = ShotAdder.this.listener;
            if (listener != null) {
              // An update is reported through onShotAdded as well, carrying the caller's shotId,
              // so listeners cannot tell a create from an edit by the callback alone.
              listener.onShotAdded(shot);
            }
            return;
          }

          String errorMessage = baseResponse != null ? baseResponse.getError() : "null";
          Logger2.logInfo(tag, "editShot: !response.isSuccess(): " + errorMessage);

          RetrofitAPI requestHelper = ShotAdder.this.requestHelper;
          boolean handled = requestHelper
              .checkRetrofitResponse(errorMessage, () -> {
                // The retry reruns editShot with the original id, description and tag.
                retryEditShot(ShotAdder.this, campaignId, description, shotId, userTag);
              })
              .isComplete();
          if (handled) {
            if ("Shot already exists".equals(errorMessage)) {
              showTextMessage(errorMessage);
            } else {
              showResourceMessage(R.string.campaign_shot_update_problem);
            }
            ShotListener finishListener = ShotAdder.this.listener;
            if (finishListener != null) {
              finishListener.onFinished();
            }
          }
        }

        private final void retryEditShot(ShotAdder shotAdder, String campaignId,
                                         String description, String shotId, String userTag) {
          shotAdder.editShot(campaignId, description, shotId, userTag);
        }
      });
    } else {
      ShotListener finishListener = listener;
      if (finishListener != null) {
        finishListener.onFinished();
      }
    }
  }

  /**
   * Silently does nothing once the fragment has been released.
   */
  private final void showResourceMessage(final int messageRes) {
    Fragment fragment = ownerRef.get();
    if (fragment != null) {
      InfoPresenter.presentForFragmentById(fragment, messageRes,
          Message2.MessageLevel.INFO_PROMINENT);
    }
  }

  private final void showTextMessage(final String text) {
    Fragment fragment = ownerRef.get();
    if (fragment != null) {
      InfoPresenter.presentForFragment(fragment, text,
          Message2.MessageLevel.INFO_PROMINENT, null, null);
    }
  }

  /**
   * The shot id is checked first and && short-circuits, so at most one validation message appears
   * per call.
   */
  public final boolean validateInput(String description, String shotId) {
    return validateShotId(shotId) && validateDescription(description);
  }

  private boolean validateShotId(String shotId) {
    if (TextUtils.isEmpty(shotId)) {
      showResourceMessage(R.string.campaign_shot_shot_id_empty);
      return false;
    }

    int length = shotId.length();
    // Accepts lengths 3 through 26 inclusive: "ab" (2) and a 27-character id are both rejected.
    if (!(3 <= length && length < 27)) {
      Fragment fragment = ownerRef.get();
      if (fragment != null) {
        Context context = fragment.getContext();
        if (context != null) {
          // The message is formatted with the bounds 3 and 26, matching the range test above.
          showTextMessage(context.getString(R.string.campaign_shot_shot_id_length, 3, 26));
        }
      }
      return false;
    }

    return true;
  }

  private boolean validateDescription(String description) {
    if (TextUtils.isEmpty(description)) {
      showResourceMessage(R.string.campaign_shot_description_empty);
      return false;
    }

    // A description of 255 characters passes; 256 fails.
    if (description.length() > 255) {
      Fragment fragment = ownerRef.get();
      if (fragment != null) {
        Context context = fragment.getContext();
        if (context != null) {
          showTextMessage(
              context.getString(R.string.campaign_shot_description_length, 255)
          );
        }
      }
      return false;
    }

    return true;
  }

  public final void setListener(ShotListener newListener) {
    this.listener = newListener;
  }

  // region Listener

  public interface ShotListener {

    /**
     * Called with the created or updated Shot after a successful response.
     */
    void onShotAdded(Shot shot);

    /**
     * Called when an attempt ends without a Shot: skipped input, transport failure, HTTP error or
     * a server-side error that the request helper reports as complete.
     */
    void onFinished();
  }

  // endregion Listener
}
