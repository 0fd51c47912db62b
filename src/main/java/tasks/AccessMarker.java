/*
 * A final class with a private constructor, so no instance can exist.
 */
package tasks;

/**
 * Marker parameter type; never instantiated.
 */
final class AccessMarker {
    private AccessMarker() {
    }
}
