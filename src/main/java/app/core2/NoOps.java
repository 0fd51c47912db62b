/*
 * Offers a static method with an empty body, for callers that need something callable.
 */
package app.core2;

public class NoOps {

    public static void doNothing(){};
}
