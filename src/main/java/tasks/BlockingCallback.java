/*
 * One-shot callback that lets a thread wait until a task reports either success or failure, by
 * counting down a latch of one.
 */
package tasks;

import java.util.concurrent.CountDownLatch;

final class BlockingCallback implements HttpClient {
    private final CountDownLatch latch;
    
    BlockingCallback(final AccessMarker marker) {
        this.latch = new CountDownLatch(1);
    }
    
    @Override
    public final void onFailure(final Exception ex) {
        this.latch.countDown();
    }
    
    /**
     * Blocks until either callback has run, returning at once if one already did; a second
     * callback has no further effect on the latch.
     */
    public final void await() throws InterruptedException {
        this.latch.await();
    }
    
    @Override
    public final void onSuccess(final Object o) {
        this.latch.countDown();
    }
}
