/*
 * Holds three int resource id constants, assigned in a static initializer.
 */
package app.resid;

public final class DrawableIds {
    public static final int first;
    public static final int second;
    public static final int third;
    
    static {
        first = 2131231263;
        second = 2131231264;
        third = 2131231265;
    }
}
