/*
 * Output presets; MovieEditor maps each one to a frame size and bitrate.
 */
package app.movie.edit;

public enum  Quality {
    MEDIUM,
    HIGH,
    MAX
}
