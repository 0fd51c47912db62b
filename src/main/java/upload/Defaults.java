/*
 * Shared default for a boolean flag, stored as a boxed false Boolean.
 */
package upload;

public class Defaults {
    public static final Boolean DEFAULT_FLAG = false;
}
