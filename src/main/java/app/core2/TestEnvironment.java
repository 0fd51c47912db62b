/*
 * Reports whether the class org.junit.Test can be loaded. It checks once, on the first call, and
 * caches the answer. The method is synchronized, so concurrent first calls cannot both run the
 * check or race on the field.
 */
package app.core2;

import java.util.concurrent.atomic.AtomicBoolean;

public class TestEnvironment {

    private static AtomicBoolean junitDetected;

    public static synchronized boolean isJunitPresent() {
        if (junitDetected == null) {
            boolean found;
            try {
                Class.forName("org.junit.Test");
                found = true;
            } catch (ClassNotFoundException e) {
                found = false;
            }

            junitDetected = new AtomicBoolean(found);
        }
        return junitDetected.get();
    }
}
