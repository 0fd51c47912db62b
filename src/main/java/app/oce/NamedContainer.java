package app.oce;

/** An item with an id, a display name and a description. */
public interface NamedContainer {
    /**
     * getName is the field OceUtils sorts and lists by.
     */
    String getDescription();

    String getId();

    String getName();
}
