package app.share;

import com.google.gson.Gson;

import api.response2.PresentationResponse;

import api2.ApiResponse;
import api2.BaseResponse;

import og.b_2;
import og.d_2;
import og.t_2;

import logging.Logger2;

import we.p_2;
import we.q_2;

import xf.e0_2;

public final class ShareCallback implements d_2<PresentationResponse> {

    final ApiResponse.ResponseListener listener;

    public ShareCallback(final ApiResponse.ResponseListener rl) {
        listener = rl;
    }

    @Override
    public void b(b_2<PresentationResponse> call,
                  t_2<PresentationResponse> response) {

        final BaseResponse baseResp;

        final int statusCode = response.b();

        final PresentationResponse response2 = response.a();
        if (response2 != null) {
            baseResp = response2;
            final ApiResponse.ResponseListener rl = listener;
            Logger2.info("RetrofitServiceWrapper",
                      "send: onResponse: success; status=" + statusCode);
            if (rl != null) {
                rl.onEvent(p_2.a(baseResp), statusCode);
            }
        }
        else {

            final e0_2 errorBody = response.d();
            if (errorBody != null) {
                final ApiResponse.ResponseListener rl = listener;
                baseResp = (BaseResponse) new Gson().fromJson(errorBody.B(),
                                                            (new GsonResponseType()).getType());
                Logger2.info("RetrofitServiceWrapper",
                          "send: onResponse: error=" + baseResp.getError() + "; status=" + statusCode);

                if (rl != null) {
                    rl.onEvent(p_2.a(baseResp), statusCode);
                }
            }
            else {

                Logger2.warn("RetrofitServiceWrapper",
                          "send: onResponse: failed -- no body; status=" + statusCode);

                final Exception bodyNull = new NullPointerException("Response body is null");
                final ApiResponse.ResponseListener rl = listener;
                if (rl != null) {
                    rl.onEvent(p_2.a(q_2.a(bodyNull)), statusCode);
                }
            }
        }

    }

    @Override
    public void a(b_2<PresentationResponse> call,
                  Throwable t) {

        Logger2.error("RetrofitServiceWrapper", "send: onFailure: " + t);

        final ApiResponse.ResponseListener rl = listener;
        if (rl != null) {
            rl.onEvent(p_2.a(q_2.a(t)), 0);
        }
    }

}
