/*
 * Immutable value that holds a key, a display label and an int position, all set once in the
 * constructor and exposed through getters.
 */
package app.model;

public class LabeledEntry {
    private final String key;
    private final String label;
    private final int position;

    public LabeledEntry(String key, String label, int position) {
        this.key = key;
        this.label = label;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }
}
