/*
 * Registers the app's two notification channels, "default" and "progress", with the system
 * NotificationManager. Channels exist only on Android 8.0 and later, so earlier versions skip
 * this.
 */
package app.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.cytevo.android.sauce.R;

public class NotificationChannels {
    public static void createNotificationChannels(Context context) {
        // NotificationChannel does not exist below API level 26, so this return must come before
        // any channel is built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        Resources resources = context.getResources();
        NotificationChannel defaultChannel = new NotificationChannel("default", resources.getString(R.string.notification_channel_default), NotificationManager.IMPORTANCE_DEFAULT);
        // Low importance means progress updates appear without making a sound.
        NotificationChannel progressChannel = new NotificationChannel("progress", resources.getString(R.string.notification_channel_progress), NotificationManager.IMPORTANCE_LOW);

        final NotificationManager manager = context.getSystemService(NotificationManager.class);
        // If the manager is null, no channels are created and no error is raised.
        if (manager != null) {
            manager.createNotificationChannel(defaultChannel);
            manager.createNotificationChannel(progressChannel);
        }
    }
}
