/*
 * Logs the "delete" and "reorder" boolean extras of each intent it receives, each read as true
 * when the extra is absent, under the list fragment's log tag; it changes no state.
 */
package editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.Logger2;

public final class AllowDeleteOrReorderReceiver extends BroadcastReceiver
{
    private static final String TAG = "EditorListFragment";

    AllowDeleteOrReorderReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger2.i(TAG, "allowDeleteOrReorderReceiver: " +
                intent.getBooleanExtra("delete", true) + ", " +
                intent.getBooleanExtra("reorder", true));
    }
}
