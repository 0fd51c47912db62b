package app.factory;

import provider.InstanceProvider;

/**
 * Each get() call builds a fresh Service; this class caches nothing.
 */
public final class ServiceFactory implements InstanceProvider {
    @Override
    public final Object get() {
        return new Service();
    }

    public static ServiceFactory create() {
        return ServiceFactoryHolder.getInstance();
    }
}
