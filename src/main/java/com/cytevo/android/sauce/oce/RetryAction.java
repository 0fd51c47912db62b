/*
 * Wraps the close step as a no-argument Kotlin function so the retry dialog can close
 * OCERetryTaskActivity: invoke calls runCallback, which closes the stored activity, then returns
 * Unit.
 */
package com.cytevo.android.sauce.oce;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final
class RetryAction
    extends Lambda<Unit>
    implements Function0<Unit> {

    public
    RetryAction (final OCERetryTaskActivity pActivity) {
        super (0);
        activity = pActivity;
    }


    @Override
    public
    Unit invoke () {
        runCallback ();
        return Unit.INSTANCE;
    }


    public
    void runCallback () {
        OCERetryTaskActivity.closeFromCallback (activity);
    }


    private final OCERetryTaskActivity activity;
}
