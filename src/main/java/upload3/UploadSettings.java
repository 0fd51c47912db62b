/*
 * A process-wide singleton holding the upload backend, alongside a static storage key.
 */
package upload3;

/**
 * Where uploads go. App sets the backend and the namespace once at start; the namespace is the
 * storage key that image uploads send with each request.
 */
public final class UploadSettings {
    public static final UploadSettings instance = new UploadSettings();

    public static String storageKey;

    public enum Backend {
        AVS
    }

    private Backend backend = Backend.AVS;

    private UploadSettings() {
    }

    public void setBackend(Backend backend) {
        this.backend = backend;
    }

    /**
     * Writes the static field, so the key is shared by every reader and is not tied to this
     * instance.
     */
    public void setNamespace(String namespace) {
        storageKey = namespace;
    }
}
