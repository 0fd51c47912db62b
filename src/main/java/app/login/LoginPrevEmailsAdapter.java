/*
 * Adapts an array of previously used email strings to list rows, each showing one string in its
 * login_prev_emails_text view. Rows are inflated from the layout resource given to the
 * constructor, and a view handed back by the list is reused instead.
 */
package app.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytevo.android.sauce.R;

import java.util.Objects;

import app.core2.ViewCache;

public final class LoginPrevEmailsAdapter extends android.widget.ArrayAdapter<java.lang.String> {
    private final int layoutRes;
    public static final LoginPrevEmailsAdapter.Companion Companion = new Companion();
    private static java.lang.String TAG = "LoginPrevEmailsAdapter";
    
    public LoginPrevEmailsAdapter(@org.jetbrains.annotations.NotNull()
    android.content.Context context, int layoutRes, @org.jetbrains.annotations.Nullable()
    java.lang.String[] objects) {
        // A null array throws NullPointerException at construction instead of leaving an empty
        // adapter.
        super(context, layoutRes, Objects.requireNonNull(objects));
        this.layoutRes = layoutRes;
    }
    
    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public android.view.View getView(int position, @org.jetbrains.annotations.Nullable()
    android.view.View view, @org.jetbrains.annotations.NotNull()
    android.view.ViewGroup parent) {
        if (view == null) {
            // attachToRoot is false: the parent only supplies layout parameters, and the list adds
            // the row itself.
            view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        ((TextView) ViewCache.findCachedView(view, R.id.login_prev_emails_text)).setText(getItem(position));
        return Objects.requireNonNull(view);
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
