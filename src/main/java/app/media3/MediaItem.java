/*
 * Declares items that report a processing status, plus a comparator that orders items by the
 * declaration order of that status enum.
 */
package app.media3;

import java.util.Comparator;

public interface MediaItem {
    ItemStatus getStatus();
    
    /**
     * Declaration order is the sort order: StatusComparator compares ordinals, so NOT_STARTED
     * sorts first and DELETING last, and reordering constants reorders sorted lists.
     */
    public enum ItemStatus {
        NOT_STARTED,
        COMPLETE,
        QUEUED,
        PROCESSING_QUEUED,
        VIDEO_PROCESSING,
        MAKING_PLAYLIST,
        UPLOADING,
        PROCESSING,
        DOWNLOADING,
        DELETING;
    }
    
    public static final class StatusComparator implements Comparator<MediaItem> {
        @Override
        public int compare(final MediaItem u1, final MediaItem u2) {
            return u1.getStatus().compareTo(u2.getStatus());
        }
    }
}
