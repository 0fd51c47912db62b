/*
 * Runs a single sign-on login in a WebView dialog and reports the outcome to a LoginCallback.
 * newInstance stores the server URL in the arguments and the callback in a field; onCreate parses
 * the URL, and onViewCreated sets up the WebView, builds the login URL, clears all cookies and
 * loads the page when clearing ends. Tokens arrive through JsBridge and count only while the last
 * started page shares the server's scheme, host and port; main-frame load errors report failure.
 * Outcomes are posted to the UI thread, then the callback is cleared and the dialog dismissed;
 * closing reports cancel.
 */
package app.oce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.binding.FragmentOceSsoDialogBinding;
import app.permission.BaseToolbarDialogFragment;

import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import logging.Logger2;

public final class OceSsoDialogFragment extends BaseToolbarDialogFragment {

    public static final Companion COMPANION = new Companion((DefaultConstructorMarker)null);
    private final String tag = "OCESSODialogFragment";
    /**
     * Built in onViewCreated and must be set before loadLoginPage runs, since that loads its
     * string form.
     */
    private Uri loginUrl;
    /**
     * Parsed in onCreate from the OCE_SERVER_URL argument; without it no login page is loaded, and
     * isServerOrigin rejects every page.
     */
    private Uri serverUrl;
    /**
     * Set only by newInstance; each outcome path calls it and then nulls it, so after one outcome
     * the others find nothing to call.
     */
    private LoginCallback callback;
    private boolean loading;
    private FragmentOceSsoDialogBinding binding;
    /**
     * Written in onPageStarted on the UI thread and read by JsBridge on the thread WebView uses
     * for bridge calls; volatile makes the newest page visible there.
     */
    private volatile Uri pageUrl;

    /**
     * While attached, shows the progress bar for true and sets it GONE for false; when detached,
     * only the flag changes.
     */
    private final void setLoading(final boolean loading) {
        this.loading = loading;
        if (this.isAdded()) {
            boolean visible;
            if (loading) {
                visible = true;
            } else {
                visible = false;
            }

            this.requireBinding().ssoProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reports cancel once, after the base class handles the close; clearing the callback keeps a
     * success or failure posted later from also reaching it.
     */
    @Override
    public void onCloseRequested() {
        String logTag = this.tag;
        String message = "onCancel";
        Logger2.i(logTag, message);
        super.onCloseRequested();
        LoginCallback callback = this.callback;
        if (callback != null) {
            callback.onCancel();
        }

        this.callback = (OceSsoDialogFragment.LoginCallback)null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String logTag = this.tag;
        String message = " onCreate";
        Logger2.i(logTag, message);
        super.onCreate(savedInstanceState);
        // Without arguments serverUrl stays null, and onViewCreated then skips building and
        // loading the login page.
        Bundle args = this.getArguments();
        if (args != null) {
            OceSsoDialogFragment fragment = this;
            String serverUrlArg = args.getString("OCE_SERVER_URL");
            fragment.serverUrl = Uri.parse(serverUrlArg);
            Logger2.i(this.tag, "onCreate: oceServerUrl=" + this.serverUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        String logTag = this.tag;
        String message = " onCreateView";
        Logger2.i(logTag, message);
        Logger2.i(this.tag, "onCreateView");
        // The base class builds the toolbar frame; the binding is inflated into and attached to
        // its content container, and the outer frame is what gets returned.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Intrinsics.checkNotNull(view);
        View contentView = view.findViewById(R.id.activity_single_fragment_content);
        Intrinsics.checkNotNullExpressionValue(contentView, "view!!.findViewById(R.id…_single_fragment_content)");
        this.binding = FragmentOceSsoDialogBinding.inflate(inflater, (ViewGroup)contentView, true);
        return view;
    }

    @Override
    public void onDestroyView() {
        String logTag = this.tag;
        String message = " onDestroyView";
        Logger2.i(logTag, message);
        super.onDestroyView();
        // Dropping the binding lets loadLoginPage see that the view is gone if the cookie callback
        // arrives late.
        this.binding = (FragmentOceSsoDialogBinding)null;
    }

    @SuppressLint({"SetJavaScriptEnabled"})@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        String logTag = this.tag;
        String message = " onViewCreated";
        Logger2.i(logTag, message);
        super.onViewCreated(view, savedInstanceState);
        // The WebView needs its clients, bridge and settings before any load, and loading starts
        // from the cookie callback below.
        setupWebView();
        Uri currentServerUrl = this.serverUrl;
        if (currentServerUrl != null) {
            Uri serverUri = currentServerUrl;
            OceSsoDialogFragment fragment;
            // The second argument names the bridge object SauceAndroid and its on_sso_success
            // method, matching what setupWebView registers.
            Uri builtLoginUrl = OceUtils.INSTANCE.buildOceLoginUrl(serverUri, "SauceAndroid.on_sso_success");
            fragment = this;
            fragment.loginUrl = builtLoginUrl;
            Logger2.i(this.tag, "onViewCreated: loginUrl=" + loginUrl);
            // All cookies are removed first so no earlier session is reused; the page loads only
            // after removal completes, whatever its result.
            clearWebSession(result -> loadLoginPage(this, result));
        }

        this.setTitleRes(R.string.sign_in_to_oce);

    }

    /**
     * Installs the page and console clients, exposes JsBridge to page scripts as SauceAndroid,
     * extends the user agent, and enables JavaScript, without which the page cannot reach the
     * bridge, plus DOM storage and wide-viewport layout.
     */
    private void setupWebView() {
        FragmentOceSsoDialogBinding viewBinding = this.requireBinding();
        WebView webView = viewBinding.ssoWebview;
        WebViewClient webViewClient = new LoginWebViewClient();
        webView.setWebViewClient(webViewClient);
        WebChromeClient chromeClient = new ConsoleChromeClient();

        webView.setWebChromeClient(chromeClient);
        webView.addJavascriptInterface(new JsBridge(), "SauceAndroid");
        WebSettings settings = webView.getSettings();
        String userAgent = settings.getUserAgentString();
        Intrinsics.checkNotNullExpressionValue(userAgent, "userAgentString");
        settings.setUserAgentString(appendUserAgent(userAgent));
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Appends an app marker to the existing user agent: base X becomes X SauceVideo/1.15.2 (458).
     */
    private final String appendUserAgent(String base) {
        return base +
                        " " +
                        "SauceVideo" +
                        '/' +
                        "1.15.2" +
                        " (" +
                        "458" +
                        ')';
    }

    /**
     * True only when scheme and host match ignoring case and the ports are equal; a null page,
     * server, server scheme or server host gives false. Ports are compared as parsed, so a server
     * with no explicit port (-1) does not match a page showing :443.
     */
    private boolean isServerOrigin(Uri pageUri) {
        Uri server = this.serverUrl;
        if (pageUri == null || server == null || server.getScheme() == null || server.getHost() == null) {
            return false;
        }
        return server.getScheme().equalsIgnoreCase(pageUri.getScheme())
                && server.getHost().equalsIgnoreCase(pageUri.getHost())
                && server.getPort() == pageUri.getPort();
    }

    /**
     * Throws if the view is not created or already destroyed; callers that may run late check
     * binding first, as loadLoginPage does.
     */
    private final FragmentOceSsoDialogBinding requireBinding() {
        FragmentOceSsoDialogBinding currentBinding = this.binding;
        Intrinsics.checkNotNull(currentBinding);
        return currentBinding;
    }

    /**
     * Can run on the bridge thread or from WebView callbacks, so delivery is posted to the UI
     * thread. A null reason becomes the localized problem-connecting text. Nothing is delivered
     * when the fragment is detached or has no activity.
     */
    private final void onFailure(String reason) {
        Logger2.i(this.tag, "onFailure: " + reason + "=reason");
        if (this.isAdded()) {
            if (reason == null) {
                String fallback = this.getString(R.string.oce_problem_connecting);
                Intrinsics.checkNotNullExpressionValue(fallback, "getString(R.string.oce_problem_connecting)");
                reason = fallback;
            }

            final String resolvedReason = reason;
            Activity activity = this.getActivity();
            if (activity != null) {
                Activity hostActivity = activity;
                OceSsoDialogFragment fragment = this;
                hostActivity.runOnUiThread(() -> {
                    deliverFailure(fragment, resolvedReason);
                });
            }

        }
    }

    /**
     * Reports failure if a callback remains, clears it and dismisses; the dismiss happens even
     * when an earlier outcome already cleared the callback.
     */
    private static final void deliverFailure(OceSsoDialogFragment fragment, String resolvedReason) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(resolvedReason, "$resolvedReason");
        LoginCallback currentCallback = fragment.callback;
        if (currentCallback != null) {
            currentCallback.onFailure(resolvedReason);
        }

        fragment.callback = (OceSsoDialogFragment.LoginCallback)null;
        fragment.dismiss();
    }

    /**
     * expiresIn must parse as a decimal int: "3600" gives 3600 and proceeds, while "" or "3600s"
     * give null and turn into onFailure with the default message.
     */
    private final void onSuccess(String accessToken, String expiresIn, String refreshToken, String oceUserName) {
        Logger2.i(this.tag, "onSuccess");
        if (this.isAdded()) {
            Integer parsedExpiresIn = StringsKt.toIntOrNull(expiresIn);
            final Integer expiresInInt = parsedExpiresIn;
            if (expiresInInt == null) {
                Logger2.i(this.tag, "onSuccess: Can't convert expiresIn to Int: " + expiresIn);
                this.onFailure((String)null);
                return;
            }

            Activity activity = this.getActivity();
            if (activity != null) {
                Activity hostActivity = activity;
                OceSsoDialogFragment fragment = this;
                hostActivity.runOnUiThread(() -> {
                    OceSsoDialogFragment.deliverSuccess(fragment, accessToken, refreshToken, expiresInInt, oceUserName);
                });
            }

        }
    }

    /**
     * Passes the tokens, the lifetime unboxed to int and the user name, then clears the callback
     * and dismisses, so only this first outcome is reported.
     */
    private static final void deliverSuccess(OceSsoDialogFragment fragment, String accessToken, String refreshToken, Integer expiresInInt, String oceUserName) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(accessToken, "$accessToken");
        Intrinsics.checkNotNullParameter(refreshToken, "$refreshToken");
        Intrinsics.checkNotNullParameter(oceUserName, "$userName");

        LoginCallback currentCallback = fragment.callback;
        if (currentCallback != null) {
            currentCallback.onSuccess(accessToken, refreshToken, expiresInInt, oceUserName);
        }

        fragment.callback = (OceSsoDialogFragment.LoginCallback)null;
        fragment.dismiss();
    }

    /**
     * Called with the cookie-removal result, which is ignored. Returns early if the view was
     * destroyed meanwhile; otherwise it loads the login URL and shows progress until
     * onPageFinished or an error hides it.
     */
    private static final void loadLoginPage(OceSsoDialogFragment fragment, Boolean cookiesRemoved) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (fragment.binding == null) {
            return;
        }
        fragment.requireBinding().ssoWebview.loadUrl(String.valueOf(fragment.loginUrl));
        fragment.setLoading(true);
    }

    /**
     * Removal is asynchronous; the callback is told whether any cookies were removed once it
     * completes.
     */
    private final void clearWebSession(ValueCallback<Boolean> callback) {
        String logTag = this.tag;
        String message = " clearWebSession";
        Logger2.i(logTag, message);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(callback);
    }

    /**
     * Page scripts call this object as SauceAndroid.on_sso_success; WebView runs such calls off
     * the UI thread, which is why results are posted back.
     */
    private final class JsBridge {
        public JsBridge() {
        }

        @JavascriptInterface
        public final void on_sso_success(String accessToken, String expiresIn, String oceUserId, String oceUserName, String refreshToken) {
            // Token values are masked so they do not end up in the log.
            Logger2.i(OceSsoDialogFragment.this.tag, "JSEvents::on_sso_success: accessToken=" + (accessToken == null ? null : "***") + "; expiresIn=" + expiresIn + "; oceUserId=" + oceUserId + "; oceUserName=" + oceUserName + "; refreshToken=" + (refreshToken == null ? null : "***"));
            // Checking against the page last reported by onPageStarted drops calls made while a
            // page of another origin is loaded.
            Uri currentPage = OceSsoDialogFragment.this.pageUrl;
            if (!OceSsoDialogFragment.this.isServerOrigin(currentPage)) {
                Logger2.i(OceSsoDialogFragment.this.tag, "JSEvents::on_sso_success: ignored for page " + currentPage);
                return;
            }
            // Nulls become empty strings: an empty token passes through, but an empty expiresIn
            // fails parsing in onSuccess and ends as a failure. The user id is only logged.
            String resolvedToken = accessToken == null ? "" : accessToken;
            String resolvedExpiresIn = expiresIn == null ? "" : expiresIn;
            String resolvedRefreshToken = refreshToken == null ? "" : refreshToken;
            String resolvedOceUserName = oceUserName == null ? "" : oceUserName;
            OceSsoDialogFragment.this.onSuccess(resolvedToken, resolvedExpiresIn, resolvedRefreshToken, resolvedOceUserName);
        }
    }

    private final class ConsoleChromeClient extends WebChromeClient {
        public ConsoleChromeClient() {
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger2.i(OceSsoDialogFragment.this.tag, "consoleMessage: " + (consoleMessage != null ? consoleMessage.message() : null) + "; lineNumber: " + (consoleMessage != null ? consoleMessage.lineNumber() : null) + "; sourceId: " + (consoleMessage != null ? consoleMessage.sourceId() : null));
            // Returning true marks each console message as handled once it has been written to the
            // fragment log.
            return true;
        }
    }

    /**
     * Tracks the current page for JsBridge, hides progress when a page finishes, opens
     * user-clicked links outside, and turns main-frame errors into failure.
     */
    private final class LoginWebViewClient extends WebViewClient {
        public LoginWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger2.i(OceSsoDialogFragment.this.tag, "onPageStarted: url=" + url);
            OceSsoDialogFragment.this.pageUrl = url != null ? Uri.parse(url) : null;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger2.i(OceSsoDialogFragment.this.tag, "onPageFinished: url=" + url);
            OceSsoDialogFragment.this.setLoading(false);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger2.i(OceSsoDialogFragment.this.tag, "onLoadResource: url=" + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Logger2.i(OceSsoDialogFragment.this.tag, "shouldOverrideUrlLoading: url=" + (request != null ? request.getUrl() : null));
            // Only gesture-started navigations to absolute URLs leave the WebView; redirects and
            // script navigations without a gesture return false and keep loading inside it.
            if (request != null && request.hasGesture() && request.getUrl().isAbsolute()) {
                OceSsoDialogFragment fragment = OceSsoDialogFragment.this;
                Intent intent = new Intent("android.intent.action.VIEW", request.getUrl());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intrinsics.checkNotNullExpressionValue(intent, "Intent(Intent.ACTION_VIE…t.FLAG_ACTIVITY_NEW_TASK)");

                // A missing handler is only logged; true is still returned, so the WebView does
                // not load that URL either.
                try {
                    fragment.requireContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger2.i(OceSsoDialogFragment.this.tag, "shouldOverrideUrlLoading: no activity for url=" + request.getUrl());
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Logger2.i(OceSsoDialogFragment.this.tag, "onReceivedHttpError: url=" + (request != null ? request.getUrl() : null) + "; statusCode=" + (errorResponse != null ? errorResponse.getStatusCode() : null) + "; reasonPhrase=" + (errorResponse != null ? errorResponse.getReasonPhrase() : null));
            // Errors for subresources such as images or scripts are only logged; a main-frame
            // error ends the login with the default failure message.
            if (request != null && request.isForMainFrame()) {
                OceSsoDialogFragment.this.setLoading(false);
                OceSsoDialogFragment.this.onFailure((String)null);
            }

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Logger2.i(OceSsoDialogFragment.this.tag, "onReceivedError: url=" + (request != null ? request.getUrl() : null) + "; error=" + (error != null ? error.getDescription() : null));
            if (request != null && request.isForMainFrame()) {
                OceSsoDialogFragment.this.setLoading(false);
                OceSsoDialogFragment.this.onFailure((String)null);
            }

        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The callback is not kept in the arguments bundle, so only instances made here carry one.
         */
        public final OceSsoDialogFragment newInstance(String oceServerUrl, LoginCallback callback) {
            Bundle args = new Bundle();
            args.putString("OCE_SERVER_URL", oceServerUrl);
            OceSsoDialogFragment fragment = new OceSsoDialogFragment();
            fragment.callback = callback;
            fragment.setArguments(args);
            return fragment;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * At most one of these methods reaches a given callback, since each delivery path clears the
     * callback after calling it.
     */
    public interface LoginCallback {
        void onSuccess(String accessToken, String refreshToken, int expiresIn, String userName);

        void onFailure(String reason);

        void onCancel();
    }

    public OceSsoDialogFragment() {
        super(BaseToolbarDialogFragment.Style.FIXED_COLLAPSED, true);
    }
}
