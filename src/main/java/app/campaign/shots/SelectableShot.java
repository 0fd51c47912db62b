package app.campaign.shots;

/**
 * A shot row that can be picked in the shots list. The selection is the shot's temporary flag.
 */
public interface SelectableShot {
    boolean isFlagged();

    void setFlagged(boolean flagged);

    boolean isFinished();

    String getUserTag();

    String getDescription();

    default boolean isSelected() {
        return isFlagged();
    }

    default void setSelected(boolean selected) {
        setFlagged(selected);
    }
}
