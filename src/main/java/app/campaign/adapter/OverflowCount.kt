package app.campaign.adapter

/**
 * Counter cell of [MiniCampaignUploadersAdapter]: how many uploaders are hidden behind the sixth slot.
 */
data class OverflowCount(val count: Int)
