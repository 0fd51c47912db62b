/*
 * Returns a new Service on each get call; create returns the holder's factory instance.
 */
package app.factory;

import javax.inject.Provider;

public final class ServiceFactory implements Provider {
    @Override
    public final Object get() {
        return new Service();
    }

    public static ServiceFactory create() {
        return ServiceFactoryHolder.getInstance();
    }
}
