/*
 * Empty class with a public no-argument constructor; its instances carry no state.
 */
package app.factory;

/**
 * The object ServiceFactory builds; a fresh one on each get().
 */
public final class Service {
    public Service() {
    }
}
