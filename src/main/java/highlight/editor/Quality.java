/*
 * Quality tiers; every editor switch on them throws for an unlisted value.
 */
package highlight.editor;

public enum Quality {
    MEDIUM,
    HIGH,
    MAX
}
