/*
 * Shows the EULA page in a WebView and passes the user's accept or decline choice to the hosting
 * context, which must implement Listener. onAttach stores the host as listener. onCreateView
 * inflates the binding, wires both buttons, hides them, signals loading and starts loading the URL
 * from TermsActivity. The inner WebViewClient reports the result: each error callback sets a flag
 * and reports failure through showLoadingError, and onPageFinished ends loading and shows the
 * buttons only if no error was flagged. The binding exists only between onCreateView and
 * onDestroyView, so code that touches the view checks it for null.
 */
package app.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.binding.EulaFragmentBinding;

import com.cytevo.android.sauce.terms.TermsActivity;

import java.util.Objects;

import logging.Logger2;

public final class EulaFragment extends Fragment {
    public static final Companion Companion = new Companion();
    /**
     * Log tag shared by the fragment and its inner web client.
     */
    private final String tag = "EulaFragment";
    @org.jetbrains.annotations.Nullable()
    private EulaFragment.Listener listener;
    @org.jetbrains.annotations.Nullable()
    private EulaFragmentBinding binding;
    
    public EulaFragment() {
        super();
    }
    
    @org.jetbrains.annotations.Nullable()
    public final EulaFragment.Listener getListener() {
        return listener;
    }
    
    /**
     * Throws NullPointerException outside the view lifecycle, so the web client reads the binding
     * field directly rather than calling this.
     */
    private final EulaFragmentBinding getBinding() {
        return Objects.requireNonNull(binding);
    }
    
    @java.lang.Override()
    public void onAttach(@org.jetbrains.annotations.NotNull()
    android.content.Context context) {
        Logger2.i(tag, "onAttach");
        super.onAttach(context);
        // A host that does not implement Listener fails the cast here, and the rethrown exception
        // names the context, so attaching to it aborts.
        try {
            listener = (Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement EulaFragment.Listener");
        }
    }
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public android.view.View onCreateView(@org.jetbrains.annotations.NotNull()
    android.view.LayoutInflater inflater, @org.jetbrains.annotations.Nullable()
    android.view.ViewGroup container, @org.jetbrains.annotations.Nullable()
    android.os.Bundle savedInstanceState) {
        Logger2.i(tag, "onCreateView");
        binding = EulaFragmentBinding.inflate(inflater, container, false);
        LinearLayout root = getBinding().getRoot();
        getBinding().acceptButton.setOnClickListener(view -> {
            // The listener is read at click time, not when the lambda is built.
            Listener current = listener;
            if (current != null) {
                current.onAccept();
            }
        });
        getBinding().declineButton.setOnClickListener(view -> {
            Listener current = listener;
            if (current != null) {
                current.onDecline();
            }
        });
        WebView webView = getBinding().eulaWebview;
        // The client is installed before loadUrl so it receives the callbacks for this load.
        webView.setWebViewClient(new EulaWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        // buttons stay hidden until the page has loaded without errors
        getBinding().acceptButton.setVisibility(View.INVISIBLE);
        getBinding().declineButton.setVisibility(View.INVISIBLE);
        // Loading is turned off again either in onPageFinished or in showLoadingError.
        if (listener != null) {
            listener.setLoading(true);
        }
        getBinding().eulaWebview.loadUrl(TermsActivity.Companion.getEulaUrl());
        return root;
    }
    
    @java.lang.Override()
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the binding means WebView callbacks that arrive after the view is gone see
        // null and skip the button updates.
        binding = null;
    }
    
    /**
     * Turns off the loading state, then tells the host that loading failed.
     */
    private final void showLoadingError() {
        Logger2.i(tag, "showLoadingError");
        if (listener != null) {
            listener.setLoading(false);
        }
        if (listener != null) {
            listener.onLoadFailed();
        }
    }
    
    public static abstract interface Listener {
        
        public abstract void onAccept();
        
        public abstract void onDecline();
        
        public abstract void setLoading(boolean flag);
        
        public abstract void onLoadFailed();
    }
    
    /**
     * A new client is created in each onCreateView, so a recreated view starts with hasError
     * false.
     */
    private final class EulaWebViewClient extends android.webkit.WebViewClient {
        /**
         * Never reset within one client, so after any error the buttons stay hidden even when the
         * page finishes.
         */
        private boolean hasError;
        
        public EulaWebViewClient() {
            super();
        }
        
        @java.lang.Override()
        public void onPageFinished(@org.jetbrains.annotations.Nullable()
        android.webkit.WebView view, @org.jetbrains.annotations.Nullable()
        java.lang.String url) {
            Logger2.i(tag, "BrowserClient: onPageFinished");
            // Loading ends whether or not an error occurred.
            Listener current = getListener();
            if (current != null) {
                current.setLoading(false);
            }
            if (!hasError) {
                // The view may already be destroyed when the page finishes, leaving binding null.
                Button acceptButton = binding != null ? binding.acceptButton : null;
                if (acceptButton != null) {
                    acceptButton.setVisibility(View.VISIBLE);
                }
                Button declineButton = binding != null ? binding.declineButton : null;
                if (declineButton != null) {
                    declineButton.setVisibility(View.VISIBLE);
                }
            }
        }
        
        @java.lang.Override()
        public void onReceivedError(@org.jetbrains.annotations.Nullable()
        android.webkit.WebView view, @org.jetbrains.annotations.Nullable()
        android.webkit.WebResourceRequest request, @org.jetbrains.annotations.Nullable()
        android.webkit.WebResourceError error) {
            Logger2.i(tag, "BrowserClient: onReceivedError");
            // This flag makes onPageFinished keep both buttons hidden.
            hasError = true;
            showLoadingError();
        }
        
        @java.lang.Override()
        public void onReceivedHttpError(@org.jetbrains.annotations.Nullable()
        android.webkit.WebView view, @org.jetbrains.annotations.Nullable()
        android.webkit.WebResourceRequest request, @org.jetbrains.annotations.Nullable()
        android.webkit.WebResourceResponse error) {
            Logger2.i(tag, "BrowserClient: onReceivedHttpError");
            // An HTTP error response is handled the same way as a failed request.
            hasError = true;
            showLoadingError();
        }
        
        @java.lang.Override()
        public void onReceivedSslError(@org.jetbrains.annotations.Nullable()
        android.webkit.WebView view, @org.jetbrains.annotations.Nullable()
        android.webkit.SslErrorHandler handler, @org.jetbrains.annotations.Nullable()
        android.net.http.SslError error) {
            Logger2.i(tag, "BrowserClient: onReceivedSslError");
            // Marks the load as failed and reports it like the other errors.
            hasError = true;
            showLoadingError();
        }
        
        @java.lang.Override()
        public boolean shouldOverrideUrlLoading(@org.jetbrains.annotations.Nullable()
        android.webkit.WebView view, @org.jetbrains.annotations.Nullable()
        android.webkit.WebResourceRequest request) {
            Logger2.i(tag, "BrowserClient: shouldOverrideUrlLoading: " + (request != null ? request.getUrl() : null));
            // Returning false lets the WebView load the URL itself, and true means the navigation
            // was handled here.
            boolean handled = false;
            // links tapped by the user open in an external browser
            if (request != null && request.hasGesture() && request.getUrl().isAbsolute()) {
                handled = true;
                // NEW_TASK lets the activity start in its own task outside the host's back stack.
                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // requireContext throws IllegalStateException if the fragment is no longer
                    // attached.
                    requireContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // handled stays true, so the WebView does not navigate even when no app could
                    // open the link.
                    Logger2.i(tag, "BrowserClient: no activity for url=" + request.getUrl());
                }
            }
            return handled;
        }
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
