/*
 * Holds a chosen repository as a plain id, name and description record and converts lists between
 * it and NamedContainer items. Building from an item copies its three fields and accepts only
 * Repository instances. Converting back builds a fresh Repository from the stored fields.
 * Equality, hashing and the text form use all three fields.
 */
package app.oce.db;

import api.response2.Repository;

import app.oce.NamedContainer;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SelectedOceRepositoryEntity {
  public static final Companion Companion = new Companion(null);

  private final String entityId;

  private final String entityName;

  private final String description;

  public SelectedOceRepositoryEntity(String id, String name, String description) {
    entityId = id;
    entityName = name;
    this.description = description;
  }

  public final String getEntityId() {
    return this.entityId;
  }

  public final String getEntityName() {
    return this.entityName;
  }

  public final String getDescription() {
    return this.description;
  }

  public final Repository toRepositoryEntity() {
    return new Repository(entityId, entityName, description);
  }

  public static final class Companion {
    public final List<SelectedOceRepositoryEntity> fromItems(List<? extends NamedContainer> items) {
      Intrinsics.checkNotNullParameter(items, "items");
      // collectionSizeOrDefault gives the list's size here, so the result is sized once; a single
      // non-Repository item makes the whole call throw.
      ArrayList<SelectedOceRepositoryEntity> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
      for (Object element : items) {
        NamedContainer it = (NamedContainer)element;
        SelectedOceRepositoryEntity entity = new SelectedOceRepositoryEntity(it);
        result.add(entity);
      }
      return result;
    }

    public final List<NamedContainer> toItems(List<SelectedOceRepositoryEntity> items) {
      Intrinsics.checkNotNullParameter(items, "items");
      // Order is kept, and duplicates stay duplicates.
      ArrayList<NamedContainer> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
      for (Object element : items) {
        SelectedOceRepositoryEntity it = (SelectedOceRepositoryEntity)element;
        Repository repository = it.toRepositoryEntity();
        result.add(repository);
      }
      return result;
    }

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  public SelectedOceRepositoryEntity(NamedContainer item) {
    // The fields are read from the item before the checks below run. An item that is not a
    // Repository then throws IllegalArgumentException with the message "Failed requirement.".
    this(item.getId(), item.getName(), item.getDescription());
    Intrinsics.checkNotNullParameter(item, "item");
    if(!(item instanceof Repository)) {
      throw new IllegalArgumentException("Failed requirement.".toString());
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SelectedOceRepositoryEntity)) return false;
    SelectedOceRepositoryEntity that = (SelectedOceRepositoryEntity) o;
    if (!Intrinsics.areEqual(entityId, that.entityId)) return false;
    if (!Intrinsics.areEqual(entityName, that.entityName)) return false;
    return Intrinsics.areEqual(description, that.description);
  }

  @Override
  public int hashCode() {
    // Id and name are hashed directly and must be non-null, while a null description adds 0. Equal
    // objects hash alike because equals compares the same three fields.
    int hash = entityId.hashCode();
    hash = hash * 31 + entityName.hashCode();
    hash = hash * 31 + (description == null ? 0 : description.hashCode());
    return hash;
  }

  @Override
  public String toString() {
    return "SelectedOCERepositoryEntity(id=" + entityId + ", name=" + entityName + ", description=" + description + ")";
  }

}
