/*
 * Immutable value type for a named container with an id, a name and an optional description,
 * mapped from JSON keys of the same names. It satisfies NamedContainer through its getters.
 * Equality and hashing cover all three fields.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import app.oce.NamedContainer;

import kotlin.jvm.internal.Intrinsics;

public final class Repository implements NamedContainer {

    @SerializedName("id")
    private final String id;

    @SerializedName("name")
    private final String name;

    @SerializedName("description")
    private final String description;

    /**
     * The id and name must not be null; the check throws on null before any field is set. The
     * description may be null.
     */
    public Repository(String id, String name, String description) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        this.name = name;
        this.description = description;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return "OCERepository(id=" + getId() + ", name=" + getName() + ", description=" + getDescription() + ')';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Repository)) {
            return false;
        }
        Repository repository = (Repository) obj;
        if (!Intrinsics.areEqual(getId(), repository.getId())) {
            return false;
        }
        if (!Intrinsics.areEqual(getName(), repository.getName())) {
            return false;
        }
        return Intrinsics.areEqual(getDescription(), repository.getDescription());
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier pattern, calling id and name hashCode directly because the
        // constructor rejects null for them. Only description falls back to 0 when null. With id
        // hash a, name hash b and no description, the result is (a*31 + b)*31.
        return (((getId().hashCode() * 31) + getName().hashCode()) * 31) + (getDescription() == null ? 0 : getDescription().hashCode());
    }
}
