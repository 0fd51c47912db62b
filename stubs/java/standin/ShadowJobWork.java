// Stand-in for the system's job scheduler (a host service): Robolectric's scheduler keeps the
// scheduled job but drops the work enqueued with it; this shadow keeps that work too, so a test
// can run the job the app scheduled with the work the app gave it, as the system would.
// Use with @Config(shadows = ShadowJobWork.class).
package standin;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final Map<Integer, List<Intent>> WORK = new ConcurrentHashMap<>();
    private static final Map<Integer, JobInfo> JOBS = new ConcurrentHashMap<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        JOBS.put(job.getId(), job);
        // Unlike the system scheduler, which hands enqueued work only to the job's service through
        // dequeueWork, this shadow also keeps the intent here for take.
        WORK.computeIfAbsent(job.getId(), id -> new CopyOnWriteArrayList<>()).add(work.getIntent());
        return super.enqueue(job, work);
    }

    /**
     * The job last scheduled under the id. JobIntentService keeps the scheduler it first used for
     * a service, so a later test's work may reach an earlier test's scheduler: the job is kept here.
     */
    public static JobInfo job(int jobId) {
        return JOBS.get(jobId);
    }

    /** The oldest work enqueued for the job and not yet taken, or null. */
    public static Intent take(int jobId) {
        List<Intent> work = WORK.get(jobId);
        return work == null || work.isEmpty() ? null : work.remove(0);
    }
}
