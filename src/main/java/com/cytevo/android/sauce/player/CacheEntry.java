/*
 * Records a URL together with the millisecond time it was stored, and reports whether that time is
 * still within a fixed 30-minute window of the current clock. Two entries are equal only when both
 * URL and write time match, so the same URL stored at two different times gives two distinct
 * entries.
 */
package com.cytevo.android.sauce.player;

import java.util.Objects;

final class CacheEntry {
    // Entries expire 30 minutes after they were written
    private final long ttlMillis = 30 * 60 * 1000;

    private final String url;
    private final long writtenAt;

    @SuppressWarnings("SameParameterValue")
    public CacheEntry(final String url, final long writtenAt) {
        this.url = url;
        this.writtenAt = writtenAt;
    }

    // writtenAt defaults to now
    public CacheEntry(final String url) {
        this(url, System.currentTimeMillis());
    }

    public String getUrl() {
        return url;
    }

    public boolean isFresh() {
        // The comparison is strict: an entry written at 1,000 and checked at 1,801,000 has an age
        // of exactly 1,800,000 and is already stale.
        return System.currentTimeMillis() - writtenAt < ttlMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CacheEntry)) {
            return false;
        }
        CacheEntry other = (CacheEntry) o;
        if (!Objects.equals(url, other.url)) {
            return false;
        }
        return writtenAt == other.writtenAt;
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields that equals compares, so equal entries produce equal hashes.
        return url.hashCode() * 31 + Long.hashCode(writtenAt);
    }

    @Override
    public String toString() {
        return "CachedUrl(url=" + url + ", writtenAt=" + writtenAt + ")";
    }
}
