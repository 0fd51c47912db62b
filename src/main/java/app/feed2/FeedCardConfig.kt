/*
 * Immutable set of fourteen switches, all on by default, that decide which actions a feed card
 * offers. Presets come from the companion. withOverrides narrows one config by another with a
 * field-by-field AND, so an override can turn actions off but never on.
 */
package app.feed2

/**
 * Which buttons and overflow entries a feed card may show. FeedCardActionsBarView combines each
 * flag with the campaign permissions before showing the action.
 */
data class FeedCardConfig(
    val isLikeEnabled: Boolean = true,
    val isDeleteEnabled: Boolean = true,
    val isSelectEnabled: Boolean = true,
    val isUnpinEnabled: Boolean = true,
    val isCampaignEnabled: Boolean = true,
    val isOverflowEnabled: Boolean = true,
    val isEditEnabled: Boolean = true,
    val isDownloadEnabled: Boolean = true,
    val isViewLikesEnabled: Boolean = true,
    val isGoToCampaignEnabled: Boolean = true,
    val isPinEnabled: Boolean = true,
    val isAddToCampaignEnabled: Boolean = true,
    val isFlagEnabled: Boolean = true,
    val isRemoveEnabled: Boolean = true
) {

    /** An action stays enabled only when both this config and the overrides enable it. */
    fun withOverrides(overrides: FeedCardConfig): FeedCardConfig = FeedCardConfig(
        isLikeEnabled && overrides.isLikeEnabled,
        isDeleteEnabled && overrides.isDeleteEnabled,
        isSelectEnabled && overrides.isSelectEnabled,
        isUnpinEnabled && overrides.isUnpinEnabled,
        isCampaignEnabled && overrides.isCampaignEnabled,
        isOverflowEnabled && overrides.isOverflowEnabled,
        isEditEnabled && overrides.isEditEnabled,
        isDownloadEnabled && overrides.isDownloadEnabled,
        isViewLikesEnabled && overrides.isViewLikesEnabled,
        isGoToCampaignEnabled && overrides.isGoToCampaignEnabled,
        isPinEnabled && overrides.isPinEnabled,
        isAddToCampaignEnabled && overrides.isAddToCampaignEnabled,
        isFlagEnabled && overrides.isFlagEnabled,
        isRemoveEnabled && overrides.isRemoveEnabled
    )

    /**
     * Example: defaultConfig().withOverrides(selectionMode()) turns every flag off, select
     * included, because defaultConfig already has select false. defaultConfig and owner build
     * equal configs. selectionMode passes its flags by position, so the third value, true, is
     * isSelectEnabled, and that list must follow the constructor's order.
     */
    companion object {
        /** A card outside selection mode: every action but the select button. */
        fun defaultConfig(): FeedCardConfig = FeedCardConfig(isSelectEnabled = false)

        /** The owner's card; what the owner may do is decided by the campaign permissions. */
        fun owner(): FeedCardConfig = FeedCardConfig(isSelectEnabled = false)

        /** In selection mode a card only offers the select button. */
        fun selectionMode(): FeedCardConfig = FeedCardConfig(
            false, false, true, false, false, false, false,
            false, false, false, false, false, false, false
        )
    }
}
