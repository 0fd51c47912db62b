package com.cytevo.android.sauce.pipeline;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;

/** Runs enqueued JobIntentService work as the system's job would: on a worker thread. */
final class Jobs {
    private Jobs() {
    }

    static Thread run(Class<? extends JobIntentService> service, Intent work) throws Exception {
        JobIntentService s = Robolectric.buildService(service, work).create().get();
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        Thread t = new Thread(() -> {
            try {
                handle.invoke(s, work);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause());
            }
        }, service.getSimpleName());
        t.start();
        return t;
    }
}
