/*
 * The JVM initialises a class once, so getInstance always returns the same ServiceFactory.
 */
package app.factory;

/**
 * Holds the single ServiceFactory, created when this class loads.
 */
final class ServiceFactoryHolder {
    private static final ServiceFactory INSTANCE = new ServiceFactory();

    static ServiceFactory getInstance() {
        return INSTANCE;
    }
}
