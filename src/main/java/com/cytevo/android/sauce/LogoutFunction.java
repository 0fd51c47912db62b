/*
 * Wraps SettingsUtil.onLogout as a two-argument Kotlin function so App can pass it to
 * ApiConfig.setClientFactory. invoke casts the Context and unboxes the Boolean, calls onLogout and
 * returns Unit. The constructor records arity 2 and the onLogout signature.
 */
package com.cytevo.android.sauce;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

import settings.SettingsUtil;

final class LogoutFunction extends FunctionReferenceImpl implements Function2 {
    public final void logout(Context context, boolean flag) {
        SettingsUtil.onLogout(context, flag);
    }

    @Override
    public Object invoke(Object context, Object flag) {
        logout((Context) context, ((Boolean) flag).booleanValue());
        return Unit.INSTANCE;
    }

    LogoutFunction(Object receiver) {
        super(2, receiver, SettingsUtil.class, "onLogout", "onLogout(Landroid/content/Context;Z)V", 0);
    }
}
