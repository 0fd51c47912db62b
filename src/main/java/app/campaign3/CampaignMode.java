/*
 * Lists four campaign modes: normal, create, edit and select.
 */
package app.campaign3;

public enum CampaignMode {
    NORMAL,
    CREATE,
    EDIT,
    SELECT
}
