package feedback;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A displayable message: its text, the level that decides how InfoPresenter shows it (snackbar,
 * prominent snackbar or dialog) and an optional title, used only by ACKNOWLEDGE dialogs.
 */
public final class Message2 {

    public enum MessageLevel {
        INFO,
        INFO_PROMINENT,
        ACKNOWLEDGE
    }

    private final String message;
    private final MessageLevel severity;
    private final String title;

    public Message2(String message, MessageLevel severity, String title) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(severity, "severity");
        this.message = message;
        this.severity = severity;
        this.title = title;
    }

    public Message2(String message, MessageLevel severity) {
        this(message, severity, null);
    }

    // Default-argument bridge: bit 4 of mask drops the title
    public Message2(String message, MessageLevel severity, String title, int mask, DefaultConstructorMarker marker) {
        this(message, severity, (mask & 4) != 0 ? null : title);
    }

    /**
     * Resolves the message and the optional title from string resources.
     */
    public Message2(Context context, int messageId, MessageLevel severity, Integer titleId) {
        this(context.getString(messageId), severity, titleId != null ? context.getString(titleId) : null);
    }

    public Message2(Context context, int messageId, MessageLevel severity) {
        this(context, messageId, severity, (Integer) null);
    }

    // Default-argument bridge: bit 8 of mask drops the title id
    public Message2(Context context, int messageId, MessageLevel severity, Integer titleId, int mask, DefaultConstructorMarker marker) {
        this(context, messageId, severity, (mask & 8) != 0 ? null : titleId);
    }

    public final String getMessage() {
        return message;
    }

    public final MessageLevel getSeverity() {
        return severity;
    }

    public final String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "Message2(message=" + message + ", severity=" + severity + ", title=" + title + ")";
    }
}
