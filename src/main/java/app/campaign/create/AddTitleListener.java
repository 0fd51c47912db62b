/*
 * Callbacks to the host of AddTitleFragment; each event carries the sender's tag.
 */
package app.campaign.create;

public interface AddTitleListener {

    void onNextPressed(String tag);

    void onTitleChanged(String tag, String title);

    void setNavigationEnabled(boolean enabled);

}
