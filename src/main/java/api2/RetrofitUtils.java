/*
 * Adds an OkHttp interceptor that reads the stored session id from AppPreferences on each request,
 * adds it as an Authorization header and passes the rebuilt request down the chain.
 */
package api2;

import android.content.Context;
import android.util.Log;

import app.prefs.AppPreferences;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitUtils {

    public static OkHttpClient.Builder addAuthInterceptor(OkHttpClient.Builder builder, Context appContext) {
        return builder.addInterceptor(chain -> buildAuthChain(appContext, chain));
    }

    private static Response buildAuthChain(Context appContext, Interceptor.Chain chain) throws IOException {
        Response processRequest = null;

        // Preferences are read per request, so a session id saved after the client was built still
        // reaches later calls.
        AppPreferences appPreferences = new AppPreferences(appContext);
        String sessionId = appPreferences.getSessionId();
        // The session id is a credential, so only whether it is set gets logged
        Log.d("RetrofitUtils", "Chain: " + (sessionId != null ? "<session id set>" : "null"));

        Request.Builder requestBuilder = chain.request().newBuilder();
        // The header is added even when no id is stored, and its value is then the text "Bearer:
        // null".
        requestBuilder.addHeader("Authorization", "Bearer: " + sessionId);
        processRequest = chain.proceed(requestBuilder.build());

        return processRequest;
    }
}
