package com.cytevo.android.sauce.pipeline;

import android.app.job.JobInfo;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import standin.ShadowJobWork;

/** Runs enqueued JobIntentService work as the system's job would: on a worker thread. */
public final class Jobs {
    private Jobs() {
    }

    /** Runs the job the app scheduled under the id with the work the app enqueued for it. */
    @SuppressWarnings("unchecked")
    public static Thread runScheduled(int jobId) throws Exception {
        JobInfo job = ShadowJobWork.job(jobId);
        return run((Class<? extends JobIntentService>) Class.forName(job.getService().getClassName()), ShadowJobWork.take(jobId));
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
