package com.cytevo.android.sauce.oce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.notifications.NotificationsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.OceRoutes;
import standin.ShadowPlayServicesUtil;

/** A send that failed on an expired OCE token, retried from its notification after reconnecting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class RetryTaskTest extends OceFixture {

    @Test
    public void aSendFailedOnAnExpiredTokenIsRetriedFromItsNotification() throws Exception {
        // The request carries a repository id and one media item. That is the minimal shape whose
        // fields the add-to-OCE test checks.
        JsonObject request = new JsonObject();
        request.addProperty("repository_id", OceRoutes.addRepository("Marketing").id);
        JsonObject media = new JsonObject();
        media.addProperty("reel_id", "reel-39");
        JsonArray items = new JsonArray();
        items.add(media);
        request.add("media_items", items);
        // Expiring first makes the send fail. The retry is then the only thing that can move the
        // task to "done".
        connectExpired();
        OceRoutes.Task task = OceRoutes.send(user, request);
        assertEquals("failed", task.status);

        // The failure's notification, tapped in the list the main tabs' menu opens.
        shadowOf(start(null).get()).clickMenuItem(R.id.notifications_menu_item);
        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class,
                lastStarted(NotificationsActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.notifications_recycler);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // Measure specs of 0 mean unspecified, and laying out at 1080 by 1920 gives the list room.
        // Without that, no view holder would exist for row 0 to be clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The retry screen finds its task through the `TASK_ID` extra, so that extra must equal
        // the failed task's id.
        Intent retry = lastStarted(OCERetryTaskActivity.class);
        assertEquals(task.id, retry.getStringExtra("TASK_ID"));

        // The task is looked up, the connection form asks to reconnect, then the task is retried.
        OCERetryTaskActivity screen = Robolectric.buildActivity(OCERetryTaskActivity.class, retry).setup().get();
        connect(screen);
        waitFor(() -> screen.getString(R.string.oce_retry_sharing_msg).equals(shownMessage()));
        // The task is already done when the success message shows, before the alert is dismissed.
        assertEquals("done", task.status);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
