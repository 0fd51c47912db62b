/*
 * Static holder for API settings shared by all callers: base URL, build flavor, API key,
 * interceptor list and a client factory that takes a Context and a Boolean. Each setter writes a
 * static field, and the single INSTANCE exposes getters and setters over them. The base URL has to
 * be set before getBaseUrl is read. The flavor starts as "prodapi".
 */
package api2;

import android.content.Context;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;

public final class ApiConfig {
  public static final ApiConfig INSTANCE = new ApiConfig();
  /**
   * The factory returns Unit, so whatever it produces for the given Context and Boolean has to be
   * kept by side effect.
   */
  public static Function2<? super Context, ? super Boolean, Unit> clientFactory;
  public static List<? extends Interceptor> interceptors;
  public static String baseUrl;
  private static String flavor = "prodapi";
  private static String apiKey;
  private ApiConfig() {
  }
  public final String getBaseUrl() {
    String b = baseUrl;
    // Reading before setBaseUrl throws Kotlin's UninitializedPropertyAccessException instead of
    // returning null.
    if (b == null) Intrinsics.throwUninitializedPropertyAccessException("baseUrl");
    return b;
  }

  public final String getFlavor() { return flavor; }

  /**
   * Unchecked cast of the wildcard list; this returns null until setInterceptors has been called.
   */
  public final List<Interceptor> getInterceptors() { return (List<Interceptor>) interceptors; }

  public final Function2<Context, Boolean, Unit> getClientFactory() {
    return (Function2<Context, Boolean, Unit>) clientFactory;
  }

  public final void setApiKey(String apiKey) {
    ApiConfig.apiKey = apiKey;
  }

  public final void setBaseUrl(String baseUrl) {
    Intrinsics.checkNotNullParameter(baseUrl, "<set-?>");
    ApiConfig.baseUrl = baseUrl;
  }

  /** Sets the build flavor; only "devapi" and "prodapi" are accepted. */
  public final void setFlavor(String value) {
    Intrinsics.checkNotNullParameter(value, "value");
    if (!(Intrinsics.areEqual(value, "devapi") || Intrinsics.areEqual(value, "prodapi"))) {
      throw new IllegalArgumentException("Unsupported build flavor".toString());
    }
    flavor = value;
  }

  public final void setInterceptors(List<? extends Interceptor> interceptors) {
    ApiConfig.interceptors = interceptors;
  }

  public final void setClientFactory(Function2<? super Context, ? super Boolean, Unit> clientFactory) {
    ApiConfig.clientFactory = clientFactory;
  }
}
