/*
 * Sends a shot's new order to the server and reports the outcome through ReorderCallback.
 * reorderShot builds the standard parameters plus "order" and enqueues an asynchronous update.
 * HTTP failures and network errors show an error message and report failure. A response marked
 * unsuccessful is passed to RetrofitAPI, which may retry through reorderShot; the failure is shown
 * only once that check reports completion.
 */
package shot.reorder;

import android.content.Context;

import app.campaign.shots.CampaignShotsApi;

import api2.ApiUtils;
import api2.BaseResponse;
import api2.RetrofitAPI;

import com.cytevo.android.sauce.R;

import feedback.InfoPresenter;
import feedback.Message2;

import java.lang.ref.WeakReference;

import logging.Logger2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShotReorder
{
	/**
	 * A weak reference means this object does not keep the context alive, so every use first
	 * checks whether it has been cleared.
	 */
	private final WeakReference<Context> contextRef;
	private final RetrofitAPI retryHandler;
	private final CampaignShotsApi reorderService;
	private ReorderCallback listener;

	public ShotReorder(Context context)
	{
		contextRef = new WeakReference<>(context);
		// The same RetrofitAPI creates the service and decides on retries for unsuccessful
		// responses.
		retryHandler = new RetrofitAPI(context);
		reorderService = retryHandler.createService(CampaignShotsApi.class);
	}

	private void showError(int id)
	{
		Context context = contextRef.get();
		if (context == null)
			return;
		InfoPresenter.presentCompatById(context, id, Message2.MessageLevel.INFO_PROMINENT);
	}

	public void reorderShot(String campaignID, String shotID, int order)
	{
		// If the context is already gone, failure is reported at once and no request is sent.
		Context context = contextRef.get();
		if (context == null)
		{
			if (listener != null)
				listener.onReorderFailed();
			return;
		}

		JSONObject standardParams = ApiUtils.getStandardParams(context);
		try
		{
			// If putting "order" fails, the error is only logged, and no listener call is made.
			standardParams.put("order", order);
		}
		catch (JSONException e)
		{
			Logger2.error("ShotReorder", "reorderShot", e);
			return;
		}

		// The listener is read when the callback runs, so a listener set after this call still
		// receives the result.
		reorderService.updateShot(campaignID, shotID, standardParams.toString()).enqueue(new Callback<BaseResponse>()
		{
			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t)
			{
				Logger2.warn("ShotReorder", "reorderShot: onFailure", t);
				showError(R.string.campaign_shot_update_problem);

				if (listener != null)
					listener.onReorderFailed();
			}

			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> r)
			{
				if (!r.isSuccessful())
				{
					Logger2.info("ShotReorder", "reorderShot: !r.isSuccessful(): " + r.errorBody());
					showError(R.string.campaign_shot_update_problem);

					if (listener != null)
						listener.onReorderFailed();

					return;
				}

				BaseResponse response = r.body();
				if (response != null && response.getSuccess())
				{
					if (listener != null)
						listener.onReorderSucceeded();
					return;
				}

				Logger2.info("ShotReorder", "reorderShot: !response.isSuccess(): " + (response != null ? response.getError() : "null"));
				// The retry lambda reruns the whole request. Only when the returned state is
				// complete is the error shown and the failure reported.
				if (retryHandler.checkRetrofitResponse(response != null ? response.getError() : "null", () -> retryReorder(campaignID, shotID, order)).isComplete())
				{
					showError(R.string.campaign_shot_update_problem);

					if (listener != null)
						listener.onReorderFailed();
				}
			}

			private void retryReorder(String campaignID, String shotID, int order)
			{
				// Calling reorderShot again rechecks the context and rebuilds the parameters for
				// each attempt.
				reorderShot(campaignID, shotID, order);
			}
		});
	}

	public void setListener(ReorderCallback listener)
	{
		this.listener = listener;
	}

	public interface ReorderCallback
	{
		void onReorderFailed();

		void onReorderSucceeded();
	}
}
