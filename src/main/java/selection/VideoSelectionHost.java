/*
 * Implemented by the list that hosts feed cards. Each card uses it to read and toggle selection,
 * check permissions, ownership and selection mode, and share one measured thumbnail height through
 * getRequestCode and setMode.
 */
package selection;

import androidx.fragment.app.Fragment;

import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.selecteditems.SelectedVideo;

import java.util.List;

import app.feed2.FeedCardConfig;

/**
 * What a feed card asks of the list that shows it: selection state, campaign permissions and the
 * fragment that starts the player.
 */
public interface VideoSelectionHost {

    boolean isSelected(SelectedVideo item);

    List<Permission> getPermissions();

    /**
     * Changes the selection that isSelected later reports for the item.
     */
    void setVideoSelected(SelectedVideo item, boolean isSelected);

    String getTitle();

    /** Overrides for the card's action config, or null to use the mode's config as is. */
    FeedCardConfig getPresenter();

    boolean isOwner();

    boolean isSelectionMode();

    /** The thumbnail height recorded by the first card, or -1 before it is known. */
    int getRequestCode();

    Fragment getFragment();

    boolean isEnabled();

    /** Records the thumbnail height measured by a card. */
    void setMode(int requestCode);
}
