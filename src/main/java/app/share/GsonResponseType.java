/*
 * Captures the PresentationResponse type so Gson can parse error bodies into it.
 */
package app.share;

import com.google.gson.reflect.TypeToken;

import api.response2.PresentationResponse;

public final class GsonResponseType extends TypeToken<PresentationResponse> {
}
