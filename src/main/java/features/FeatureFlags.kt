package features

/**
 * Build-time switches for features that ship behind a flag.
 */
object FeatureFlags {

    /**
     * The project-settings toggle that lets an editor disable uploads to a project; the uploads
     * disabled API and its screens are in this build, so the toggle is on.
     */
    fun isUploadToggleEnabled(): Boolean = true
}
