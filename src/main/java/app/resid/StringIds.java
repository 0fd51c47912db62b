/*
 * Holds two int resource id constants, set in a static initializer.
 */
package app.resid;

public final class StringIds {
    public static final int first;
    public static final int second;
    
    static {
        first = 2131886846;
        second = 2131886850;
    }
}
