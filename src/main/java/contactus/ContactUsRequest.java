/*
 * Builds an email request for the contact address and launches it through the system chooser. The
 * Factory's forNotificationReason picks a subject and body from a reason text. The constructor
 * stores them, and launch logs, records an analytics event and then starts the chooser built by
 * createEmailIntent. The subject must be non-null. The message may be null or empty, and in that
 * case no body text is attached.
 */
package contactus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import analytics2.Analytics;

import logging.Logger2;

public final class ContactUsRequest {

    public static final Factory Companion = new Factory(null);
    private final String message;
    private final String subject;

    public ContactUsRequest(String subject, String message) {
        Intrinsics.checkNotNullParameter(subject, "subject");
        this.subject = subject;
        this.message = message;
    }

    /**
     * Follows Kotlin's default-argument convention. When bit value 2 is set in the mask, the
     * message is treated as omitted and becomes null. The one-argument constructor passes mask 2.
     */
    public /* synthetic */ ContactUsRequest(String str, String str2, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(str, (i & 2) != 0 ? null : str2);
    }

    public ContactUsRequest(String subject) {
        this(subject, null, 2, null);
    }

    public static final class Factory {

        private Factory() { }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final ContactUsRequest forNotificationReason(Context context, String reason) {
            String subject;
            String body;

            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(reason, "reason");
            Logger2.i("ContactUsRequest", "contactUsForNotificationReason: reason='" + reason + '\'');

            // Only these two exact reasons get the quota subject and body. For example, "Max
            // videos reached" yields both quota strings, while any other reason text becomes the
            // body unchanged under the general subject.
            if (kotlin.collections.CollectionsKt.listOf(new String[]{"Max videos reached", "Max uploaders reached"}).contains(reason)) {
                subject = context.getString(R.string.contact_us_quota_subject);
                Intrinsics.checkNotNullExpressionValue(subject, "context.getString(R.stri…contact_us_quota_subject)");
                body = context.getString(R.string.contact_us_quota_body);
            } else {
                subject = context.getString(R.string.contact_us_general_subject);
                Intrinsics.checkNotNullExpressionValue(subject, "context.getString(R.stri…ntact_us_general_subject)");
                body = reason;
            }
            return new ContactUsRequest(subject, body);
        }

    }

    public final Intent createEmailIntent(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String emailAddr = context.getString(R.string.contact_us_email_address);
        Intrinsics.checkNotNullExpressionValue(emailAddr, "context.getString(R.stri…contact_us_email_address)");
        Intent emailIntent = new Intent("android.intent.action.SENDTO");
        // The bare mailto: data limits matching to email handlers, and the recipient goes in the
        // EMAIL extra instead.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{emailAddr});
        emailIntent.putExtra("android.intent.extra.SUBJECT", this.subject);
        CharSequence message = this.message;
        if (message != null && message.length() != 0) {
            emailIntent.putExtra("android.intent.extra.TEXT", this.message);
        }
        // A null title leaves the chooser with its default title.
        Intent resIntent = Intent.createChooser(emailIntent, null);
        Intrinsics.checkNotNullExpressionValue(resIntent, "createChooser(emailIntent, null)");
        return resIntent;
    }

    public final void launch(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Logger2.i("ContactUsRequest", "launch: subject='" + this.subject + "'; message='" + this.message + '\'');
        // Logs an empty analytics event, named by a string resource, before the chooser starts.
        Analytics.Companion.getInstance(context).logEmpty(null, context.getString(R.string.ga_activity_campaign_enquire));
        context.startActivity(createEmailIntent(context));
    }

}
