/*
 * Immutable row for a selected channel that is itself a NamedContainer, so turning rows back into
 * containers needs no mapping. asList copies any containers into entities field by field, while
 * toItems only widens the list type. equals and hashCode use id, name and description together,
 * and description is the only field that may be null.
 */
package app.oce.db;

import app.oce.NamedContainer;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Selected channel stored as id, name and description. The entity is itself a NamedContainer, so
 * stored rows convert back to containers as they are.
 */
public final class SelectedOceChannelEntity implements NamedContainer {
  public static final Companion Companion = new Companion(null);

  private final String entityId;

  private final String entityName;

  private final String description;

  public SelectedOceChannelEntity(String id, String name, String description) {
    // id and name are each checked at once and throw if null; description may be null.
    Intrinsics.checkNotNullParameter(id, "id");
    Intrinsics.checkNotNullParameter(name, "name");
    entityId = id;
    entityName = name;
    this.description = description;
  }

  public SelectedOceChannelEntity(NamedContainer item) {
    // A container whose id or name is null makes this throw through the checks of the main
    // constructor.
    this(item.getId(), item.getName(), item.getDescription());
  }

  @Override
  public String getId() {
    return this.entityId;
  }

  @Override
  public String getName() {
    return this.entityName;
  }

  @Override
  public String getDescription() {
    return this.description;
  }

  public static final class Companion {
    public final List<SelectedOceChannelEntity> asList(List<? extends NamedContainer> items) {
      Intrinsics.checkNotNullParameter(items, "items");
      // The output keeps the input order, and an empty input gives an empty list.
      ArrayList<SelectedOceChannelEntity> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
      for (NamedContainer it : items) {
        result.add(new SelectedOceChannelEntity(it));
      }
      return result;
    }

    public final List<NamedContainer> toItems(List<SelectedOceChannelEntity> items) {
      Intrinsics.checkNotNullParameter(items, "items");
      // The list is new but holds the same entity objects, so changing the list leaves items
      // untouched.
      return new ArrayList<NamedContainer>(items);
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
    if (!(o instanceof SelectedOceChannelEntity)) return false;
    SelectedOceChannelEntity that = (SelectedOceChannelEntity) o;
    if (!Intrinsics.areEqual(entityId, that.entityId)) return false;
    if (!Intrinsics.areEqual(entityName, that.entityName)) return false;
    return Intrinsics.areEqual(description, that.description);
  }

  @Override
  public int hashCode() {
    // The hash is (idHash * 31 + nameHash) * 31 + descriptionHash, with 0 for a null description:
    // id hash 1, name hash 2 and no description give 1023.
    int hash = entityId.hashCode();
    hash = hash * 31 + entityName.hashCode();
    hash = hash * 31 + (description == null ? 0 : description.hashCode());
    return hash;
  }

  @Override
  public String toString() {
    return "SelectedOCEChannelEntity(id=" + entityId + ", name=" + entityName + ", description=" + description + ")";
  }
}
