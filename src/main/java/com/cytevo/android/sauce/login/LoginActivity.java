/*
 * Entry screen for signing in by email or by OCE, with each choice gated on EULA acceptance. A
 * button click calls ensureEulaForAction with a request code. If the EULA is already accepted it
 * goes straight to onEulaAccepted; otherwise it shows EulaManager's dialog and then EulaActivity
 * for a result, and onActivityResult re-checks acceptance before continuing with the same code.
 * onEulaAccepted maps the code to the sign-in screen to open. Launch extras can bypass the
 * buttons: sessionExpired routes to the last used sign-in screen, and goToActivity "Signin" runs
 * the email flow while passing along a contact email.
 */
package com.cytevo.android.sauce.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import analytics2.Analytics;

import app.core2.UploadErrorActivity;
import app.login.EulaManager;
import app.login.SignInMethod;
import app.prefs.AppPreferences;

import com.cytevo.android.sauce.R;

import feedback.MessageDialog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

public final class LoginActivity extends UploadErrorActivity
{
    /**
     * Static holder in the form of a Kotlin companion object; it declares no members.
     */
    public static final LoginActivityCompanion Companion = new LoginActivityCompanion(null);

    /**
     * Read from the launch extras, and left false when there are none.
     */
    private boolean sessionExpired;
    /**
     * Stored so that onEulaAccepted can attach it for request code 1263, which may happen only
     * after the EulaActivity round trip.
     */
    private String contactEmail;

    private final void showEula(final int requestedAction)
    {
        Logger2.debug("LoginActivity", "showEula");

        // The requested action doubles as the request code, so onActivityResult knows which
        // sign-in flow to resume.
        this.startActivityForResult(new Intent(this, EulaActivity.class), requestedAction);
    }

    private final void ensureEulaForAction(final int requestedAction)
    {
        Logger2.debug("LoginActivity", "ensureEulaForAction");

        final EulaManager eulaManager = new EulaManager(this);
        if (eulaManager.isAccepted()) 
        {
            this.onEulaAccepted(requestedAction);
            return;
        }
        final MessageDialog dialog = eulaManager.createDialog();
        // Any dialog button leads on to EulaActivity; the button index is ignored.
        dialog.show(which -> LoginActivity.showEulaAfterCheck(LoginActivity.this, requestedAction, which));
    }

    private static final void showEulaAfterCheck(LoginActivity this$0, int requestedAction, int which)
    {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.showEula(requestedAction);
    }

    private static final void onEmailSigninClick(LoginActivity this$0, View view)
    {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Logger2.info("LoginActivity", "emailSigninButton: click");
        // 1262 is the email sign-in code, and onEulaAccepted and onActivityResult match on it.
        this$0.ensureEulaForAction(1262);
    }

    private static final void onOceSigninClick(LoginActivity this$0, View view)
    {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Logger2.info("LoginActivity", "oceSigninButton: click");
        // 1261 is the OCE sign-in code, handled the same way.
        this$0.ensureEulaForAction(1261);
    }

    private final void onEulaAccepted(final int requestedAction)
    {
        Logger2.debug("LoginActivity", "onEulaAccepted");

        Intent intent;
        // 1262 opens email sign-in, 1261 opens OCE sign-in, and 1263 opens email sign-in carrying
        // contactEmail; any other code opens nothing. This activity is not finished, so it stays
        // in the back stack.
        switch (requestedAction)
        {
            case 1262:
            {
                Intent intent2 = new Intent(this, LoginActivitySignin.class);
                intent = intent2;
                break;
            }
            case 1261:
            {
                Intent intent2 = new Intent(this, LoginActivitySigninWithOCE.class);
                intent = intent2;
                break;
            }
            case 1263:
            {
                Intent intent2 = new Intent(this, LoginActivitySignin.class);
                intent2.putExtra("contactEmail", this.contactEmail);
                intent = intent2;
                break;
            }
            default:
            {
                intent = null;
                break;
            }
        }

        if (intent != null)
        {
            this.startActivity(intent);
        }
    }


    private final void routeSessionExpired()
    {
        Logger2.debug("LoginActivity", "routeSessionExpired");

        final AppPreferences prefs = new AppPreferences(this);
        // The stored tag is compared with each SignInMethod tag; areEqual accepts null, so a
        // missing value just logs "Unknown login type" and stays on this screen.
        final String lastLoginType = prefs.getLastLoginType();


        Intent intent = null;
        if(Intrinsics.areEqual(lastLoginType, SignInMethod.EMAIL.getTag()))
            intent = new Intent(this, LoginActivitySignin.class);
        else
        {
            if(Intrinsics.areEqual(lastLoginType, SignInMethod.OCE.getTag()))
                intent = new Intent(this, LoginActivitySigninWithOCE.class);
            else
                Logger2.info("LoginActivity", "Unknown login type");
        }

        if(intent != null)
        {
            // Flags the sign-in screen that it was opened because the session expired.
            intent.putExtra("sessionExpired", true);
            this.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger2.debug("LoginActivity", "onActivityResult");

        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored and only persisted acceptance counts, so leaving EulaActivity
        // without accepting does nothing. The three codes share one branch.
        switch (requestCode)
        {
            case 1262:
            case 1263:
            case 1261:
                EulaManager manager = new EulaManager(this);
                if (manager.isAccepted())
                {
                    this.onEulaAccepted(requestCode);
                    break;
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger2.debug("LoginActivity", "* onCreate");

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sign_in_main);

        final TextView emailSigninButton = (TextView)this.findViewById(R.id.email_login_button);
        final TextView oceSigninButton = (TextView)this.findViewById(R.id.oce_login_button);

        emailSigninButton.setOnClickListener(v -> LoginActivity.onEmailSigninClick(LoginActivity.this, v));

        oceSigninButton.setOnClickListener(v -> LoginActivity.onOceSigninClick(LoginActivity.this, v));

        Bundle extras = this.getIntent().getExtras();
        // With no extras this is a plain launch, and the user chooses a sign-in button.
        if (extras == null)
            return;

        this.sessionExpired = extras.getBoolean("sessionExpired", false);
        // Session expiry takes precedence, and returning here means goToActivity is never looked
        // at.
        if (this.sessionExpired)
        {
            this.routeSessionExpired();
            return;
        }

        if(!extras.containsKey("goToActivity"))
            return;

        // areEqual tolerates a null goToActivity value, which simply does not match.
        if(Intrinsics.areEqual("Signin", extras.getString("goToActivity")))
        {
            this.contactEmail = extras.getString("contactEmail");
            ensureEulaForAction(1263);
        }
    }

    @Override
    protected void onStart()
    {
        Logger2.debug("LoginActivity", "* onStart");
        super.onStart();

        // Logs the screen view on every start, including returns from the sign-in screens.
        Analytics.Companion.getInstance(this).logEmpty(null, this.getString(R.string.ga_activity_login));
    }

    public static final class LoginActivityCompanion
    {

        private LoginActivityCompanion()
        {
        }

        /**
         * Constructor used by the static field; the marker argument is ignored.
         */
        public LoginActivityCompanion(final DefaultConstructorMarker marker)
        {
            this();
        }
    }
}
