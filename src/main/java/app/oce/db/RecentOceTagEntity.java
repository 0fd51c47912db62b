/*
 * Immutable row for a recent tag, which converts to and from OceTag. fromItems and the OceTag
 * constructor turn tags into rows by keeping the name and the date's millisecond value. toItems
 * and toOceTag turn rows back into tags. equals and hashCode use name and lastUsed together, so
 * two rows with the same name but different times are not equal.
 */
package app.oce.db;

import app.oce.OceTag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * One recently used tag, stored in recent_oce_tags as name and last_used (epoch milliseconds).
 */
public final class RecentOceTagEntity {
  public static final Companion Companion = new Companion(null);

  private final String name;

  private final Long lastUsed;

  public RecentOceTagEntity(String name, Long lastUsed) {
    // A null name throws at once; lastUsed may be null.
    Intrinsics.checkNotNullParameter(name, "name");
    this.name = name;
    this.lastUsed = lastUsed;
  }

  public RecentOceTagEntity(OceTag item) {
    // Date.getTime gives epoch milliseconds, so a date one second after the epoch is stored as
    // 1000.
    this(item.getName(), item.getLastUsed().getTime());
  }

  public final String getName() {
    return this.name;
  }

  public final Long getLastUsed() {
    return this.lastUsed;
  }

  /**
   * A missing last_used is stamped with the current time, as OceTag needs a date.
   */
  public final OceTag toOceTag() {
    // With lastUsed null no Date is built; otherwise the stored milliseconds become a Date again,
    // so 1000 turns back into one second after the epoch.
    return lastUsed == null ? new OceTag(name, null, 2, null) : new OceTag(name, new Date(lastUsed));
  }

  public static final class Companion {
    public final List<RecentOceTagEntity> fromItems(List<OceTag> items) {
      Intrinsics.checkNotNullParameter(items, "items");
      // collectionSizeOrDefault presizes the list to the input size, or to 10 for an input that is
      // not a Collection. Output order matches input order.
      ArrayList<RecentOceTagEntity> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
      for (OceTag it : items) {
        result.add(new RecentOceTagEntity(it));
      }
      return result;
    }

    public final List<OceTag> toItems(List<RecentOceTagEntity> items) {
      Intrinsics.checkNotNullParameter(items, "items");
      // Each row is converted through toOceTag, so a row without lastUsed also takes the path that
      // builds no Date.
      ArrayList<OceTag> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
      for (RecentOceTagEntity it : items) {
        result.add(it.toOceTag());
      }
      return result;
    }

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RecentOceTagEntity)) return false;
    RecentOceTagEntity that = (RecentOceTagEntity) o;
    if (!Intrinsics.areEqual(name, that.name)) return false;
    return Intrinsics.areEqual(lastUsed, that.lastUsed);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals: a name hash of h and a null lastUsed give h * 31 + 0.
    return name.hashCode() * 31 + (lastUsed == null ? 0 : lastUsed.hashCode());
  }

  @Override
  public String toString() {
    return "OCETagEntity(name=" + name + ", lastUsed=" + lastUsed + ")";
  }
}
