/*
 * Gives Gson BaseResponse as the type for parsing add-media error bodies.
 */
package app.oce;

import com.google.gson.reflect.TypeToken;

import api2.BaseResponse;

public final class AddMediaTypeToken extends TypeToken<BaseResponse> {
}
