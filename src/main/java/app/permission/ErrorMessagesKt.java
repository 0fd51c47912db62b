/*
 * Maps an API exception to a localized message. Two exact server messages get their own string
 * resources, and anything else, null included, falls back to the caller's default resource.
 */
package app.permission;

import android.content.Context;

import api2.ApiException;

import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorMessagesKt {

    public static final String resolveErrorMessage(ApiException $this$resolveErrorMessage, Context context, int defaultMessageId) {
        Intrinsics.checkNotNullParameter($this$resolveErrorMessage, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        String messageStr = $this$resolveErrorMessage.getMessage();
        // The comparison is exact and case-sensitive.
        return Intrinsics.areEqual((Object) messageStr, (Object) "Campaign waitlist disabled") ? context.getString(R.string.error_project_waitlist_disabled) : Intrinsics.areEqual((Object) messageStr, (Object) "UserNotOnWaitlist") ? context.getString(R.string.error_user_not_on_waitlist) : context.getString(defaultMessageId);
    }
}
