/*
 * Plain holder of an event's fields, fixed at construction. The params map is kept by the
 * reference passed in, so later changes by the caller show through getParams.
 */
package analytics3;

import java.util.Map;

/**
 * A custom event: the path it is reported under (dcsuri), its name, an optional category (sent as
 * wt.ev) and its extra params.
 */
public class CustomEvent {
    private final String path;
    private final String name;
    private final String category;
    private final Map<String, String> params;

    /**
     * The three-argument form leaves category null.
     */
    public CustomEvent(String path, String name, Map<String, String> params) {
        this(path, name, null, params);
    }

    /**
     * No argument is checked; nulls are stored as given.
     */
    public CustomEvent(String path, String name, String category, Map<String, String> params) {
        this.path = path;
        this.name = name;
        this.category = category;
        this.params = params;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
