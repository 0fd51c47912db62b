package app.oce;

import com.google.gson.reflect.TypeToken;

import api.response2.GetOceCollectionsResponse;

/**
 * The subclass keeps the generic type at runtime so Gson can parse into it.
 */
public final class CollectionsTypeToken extends TypeToken<GetOceCollectionsResponse> {
}
