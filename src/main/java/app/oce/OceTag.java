/*
 * Holds a tag name with the time it was last used, and offers helpers that order tags newest first
 * and pull out their names. Equality and hashing cover both fields, so two tags with the same name
 * but different times are not equal, which matters wherever tag lists are searched with contains.
 */
package app.oce;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** A tag name together with the time it was last used. */
public final class OceTag {
    /**
     * The single shared holder of the static helpers below.
     */
    public static final TagCompanion Companion = new TagCompanion(null);
    private final String name;
    private final Date lastUsed;

    public OceTag(String name, Date lastUsed) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(lastUsed, "lastUsed");
        this.name = name;
        this.lastUsed = lastUsed;
    }

    public final Date getLastUsed() {
        return this.lastUsed;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Bit 2 of mask means the caller left out lastUsed, so the value passed is ignored and the
     * current time is used instead; new OceTag(name, null, 2, null) therefore yields a tag stamped
     * now.
     */
    public OceTag(String name, Date lastUsed, int mask, DefaultConstructorMarker marker) {
        this(name, (mask & 2) != 0 ? new Date() : lastUsed);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OceTag)) {
            return false;
        }
        OceTag oceTag = (OceTag) obj;
        if (!Intrinsics.areEqual(this.name, oceTag.name)) {
            return false;
        }
        return Intrinsics.areEqual(this.lastUsed, oceTag.lastUsed);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal tags always hash alike.
        return (this.name.hashCode() * 31) + this.lastUsed.hashCode();
    }

    @Override
    public String toString() {
        return "OCETag(name=" + this.name + ", lastUsed=" + this.lastUsed + ")";
    }

    public static final class TagCompanion {
        private TagCompanion() {
        }

        public final List<OceTag> sortByLastUsed(List<OceTag> tags) {
            // sortedWith returns a new list and leaves the input unchanged; tags with equal times
            // keep their input order.
            Intrinsics.checkNotNullParameter(tags, "tags");
            // Most recently used tags come first.
            return CollectionsKt.sortedWith(tags, (first, second) -> ComparisonsKt.compareValues(second.getLastUsed(), first.getLastUsed()));
        }

        public final List<String> tagNames(List<OceTag> tags) {
            List<String> arrayList;
            // A null list yields an empty list rather than null; otherwise the names come out in
            // input order.
            if (tags != null) {
                arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tags, 10));
                Iterator<OceTag> iterator = tags.iterator();
                while (iterator.hasNext()) {
                    arrayList.add(((OceTag) iterator.next()).getName());
                }
            } else {
                arrayList = null;
            }
            return arrayList == null ? CollectionsKt.emptyList() : arrayList;
        }

        public TagCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
