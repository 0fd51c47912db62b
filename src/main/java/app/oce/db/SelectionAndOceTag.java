/*
 * Pairs a selected tag record with its recent-tag row, as produced by the selected-tag query, and
 * lets callers keep just the recent rows. Both parts must be non-null, and equality and hashing
 * use both.
 */
package app.oce.db;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SelectionAndOceTag {
  public static final Companion Companion = new Companion(null);

  private final SelectedOceTagEntity selection;

  private final RecentOceTagEntity tag;

  public SelectionAndOceTag(SelectedOceTagEntity selection, RecentOceTagEntity tag) {
    Intrinsics.checkNotNullParameter(selection, "selection");
    Intrinsics.checkNotNullParameter(tag, "tag");
    this.selection = selection;
    this.tag = tag;
  }

  public final RecentOceTagEntity getTag() {
    return this.tag;
  }

  public static final class Companion {
    /**
     * Keeps the input order and drops the selection half, giving one output per item.
     */
    public final List<RecentOceTagEntity> toTags(List<SelectionAndOceTag> items) {
      Intrinsics.checkNotNullParameter(items, "items");
      ArrayList<RecentOceTagEntity> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
      for (Object element : items) {
        SelectionAndOceTag it = (SelectionAndOceTag)element;
        RecentOceTagEntity recentTag = it.getTag();
        result.add(recentTag);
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
    if (!(o instanceof SelectionAndOceTag)) return false;
    SelectionAndOceTag that = (SelectionAndOceTag) o;
    if (!Intrinsics.areEqual(selection, that.selection)) return false;
    return Intrinsics.areEqual(tag, that.tag);
  }

  @Override
  public int hashCode() {
    // Both fields are non-null by the constructor checks, so hashing needs no null handling: the
    // hash is 31 times the selection's hash plus the tag's hash.
    int hash = selection.hashCode();
    hash = hash * 31 + tag.hashCode();
    return hash;
  }

  @Override
  public String toString() {
    return "SelectionAndOCETag(selection=" + selection + ", tag=" + tag + ")";
  }

}
