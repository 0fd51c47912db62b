/*
 * Enum of five origins; a feed fragment reports one through getFeedListOrigin.
 */
package app.feed;

/** The screen a feed list was loaded for. */
public enum FeedListOrigin {
    FEED_LIST_CAMPAIGN_LIST,
    FEED_LIST_CAMPAIGN_EDIT,
    FEED_LIST_CAMPAIGN_CREATE,
    FEED_LIST_PROFILE,
    FEED_LIST_TAG
}
