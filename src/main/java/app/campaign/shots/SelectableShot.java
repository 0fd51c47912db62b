/*
 * Each row exposes a flag, a finished state, a tag and a description. The selection defaults map
 * straight onto the flag, so selecting a row and flagging its shot are one state. Any
 * implementation can override isHidden.
 */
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

    /**
     * A hidden shot gets the empty hidden row in the shots list. The shot data carries no such
     * flag, so no shot is hidden.
     */
    default boolean isHidden() {
        return false;
    }

    default boolean isSelected() {
        return isFlagged();
    }

    default void setSelected(boolean selected) {
        setFlagged(selected);
    }
}
