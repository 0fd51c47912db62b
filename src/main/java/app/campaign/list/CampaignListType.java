/*
 * Kinds of campaign list; the adapter passes true to setActions only for
 * SELECT_PROJECT_FOR_UPLOAD.
 */
package app.campaign.list;

public enum CampaignListType {
  PROJECT_LIST,
  SELECT_PROJECT_FOR_UPLOAD,
  SELECT_TEMPLATE
}
