package app.net.interceptors;

import chain.RealChain;

import http.Interceptor;
import http.Response;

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
    Interceptor.Chain chain) {
        // The cast requires a RealChain; any other Chain throws ClassCastException.
        RealChain realChain = (RealChain) chain;
        // mask 61 keeps every argument but the exchange at its default
        return RealChain.copyDefault(realChain, 0, realChain.getCall().initExchange(realChain), null, 0, 0, 0, 61, null)
                .proceed(realChain.getRequest());
    }
}
