/*
 * Maps a type string to one of four resolve modes, each carrying a fixed integer value from 0 to
 * 3.
 */
package app.api2;

public interface ModeResolver {
    ResolveMode resolve(String type);
    enum ResolveMode {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);
        private final int value;
        ResolveMode(int i) { this.value = i; }
        public int getValue() { return value; }
    }
}
