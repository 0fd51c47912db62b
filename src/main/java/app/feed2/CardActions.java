/*
 * Interface that a card's view calls into: the getters supply what the bar shows, and each void
 * method runs one action for that card.
 */
package app.feed2;

import androidx.fragment.app.Fragment;

/**
 * The actions behind one feed card's actions bar and overflow menu
 * (see FeedCardActionsBarView).
 */
public interface CardActions {

    String getUsersId();

    String getCampaignName();

    int getLikeCount();

    boolean isPinned();

    Fragment getFragment();

    void setSelected(boolean isSelected);

    void like();

    void unlike();

    void comment();

    void viewLikes();

    void download();

    void delete();

    void flagContent();

    void pin();

    void unpin();

    void edit();

    void reEdit();

    void goToCampaign();

    void addToCampaign();

    void remove();
}
