/*
 * Records one selected tag by its name and converts OceTag lists into these records in the same
 * order. Equality and hashing use only the stored name, so two tags with equal names count as the
 * same selection.
 */
package app.oce.db;

import app.oce.OceTag;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SelectedOceTagEntity {
  public static final Companion Companion = new Companion(null);

  private final String tagId;

  public SelectedOceTagEntity(String id) {
    // A null id is rejected by the Kotlin null check before it is stored.
    Intrinsics.checkNotNullParameter(id, "id");
    this.tagId = id;
  }

  public final String getTagId() {
    return this.tagId;
  }

  public static final class Companion {
    public final List<SelectedOceTagEntity> fromItems(List<OceTag> items) {
      Intrinsics.checkNotNullParameter(items, "items");
      // Sized to the list's length; one entity per tag.
      ArrayList<SelectedOceTagEntity> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
      for (Object element : items) {
        OceTag it = (OceTag)element;
        SelectedOceTagEntity entity = new SelectedOceTagEntity(it);
        result.add(entity);
      }
      return result;
    }

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  public SelectedOceTagEntity(OceTag item) {
    // The tag's name becomes the id, so a null name fails in the other constructor's check.
    this(item.getName());
    Intrinsics.checkNotNullParameter(item, "item");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SelectedOceTagEntity)) return false;
    SelectedOceTagEntity that = (SelectedOceTagEntity) o;
    return Intrinsics.areEqual(tagId, that.tagId);
  }

  @Override
  public int hashCode() {
    return tagId.hashCode();
  }

  @Override
  public String toString() {
    return "SelectedOCETagEntity(id=" + tagId + ")";
  }

}
