/*
 * Receives the device-storage-low broadcast that App registers and only logs a warning under the
 * App tag; it frees no storage.
 */
package com.cytevo.android.sauce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.Logger2;

public final class LowStorageReceiver extends BroadcastReceiver {
    LowStorageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.warn("App", "onLowStorage");
    }
}
