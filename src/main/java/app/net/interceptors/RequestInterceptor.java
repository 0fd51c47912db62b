package app.net.interceptors;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.connection.ConnectInterceptor;

/**
 * Stateless singleton that opens the exchange for the call and passes the request on through a
 * chain copy carrying it.
 */
public final class RequestInterceptor implements Interceptor {
    @org.jetbrains.annotations.NotNull()
    public static final RequestInterceptor INSTANCE = new RequestInterceptor();
    
    private RequestInterceptor() {
        super();
    }
    
    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public Response intercept(@org.jetbrains.annotations.NotNull()
    Interceptor.Chain chain) throws java.io.IOException {
        // okhttp's own ConnectInterceptor opens the exchange and proceeds with a chain copy carrying it.
        return ConnectInterceptor.INSTANCE.intercept(chain);
    }
}
