/*
 * Reads and writes the stored EULA acceptance flag and builds the dialog that shows the EULA text.
 * The flag goes through an AppPreferences created from the constructor's context, and the same
 * context builds the dialog.
 */
package app.login;

import android.content.Context;

import com.cytevo.android.sauce.R;

import feedback.MessageDialog;

import app.prefs.AppPreferences;

public final class EulaManager {
    private final android.content.Context context;
    private final AppPreferences preferences;
    
    public EulaManager(@org.jetbrains.annotations.NotNull()
    android.content.Context context) {
        super();
        this.context = context;
        this.preferences = new AppPreferences(context);
    }
    
    public final boolean isAccepted() {
        return preferences.getEulaAccepted();
    }
    
    public final void setAccepted(boolean isAccepted) {
        preferences.setEulaAccepted(isAccepted);
    }
    
    /**
     * Builds a new dialog on each call, with the EULA title and message string resources and an OK
     * button.
     */
    @org.jetbrains.annotations.NotNull()
    public final MessageDialog createDialog() {
        // mask 104 leaves the unset optional arguments at their defaults
        return new MessageDialog(context, R.string.sauceEULATitle, R.string.sauceEULAMessage, null,
                Integer.valueOf(R.string.ok), null, false, 104, null);
    }
}
