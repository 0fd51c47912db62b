/*
 * A fixed FeedAdapter.SelectionHost that turns item selection off. Every video reports as
 * unselected, setSelected does nothing, and the list never reports scrolling. It always claims to
 * be visible and returns the default granted permissions.
 */
package app.ralbelor;

import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.selecteditems.SelectedVideo;

import app.campaign.permissions.PermissionDefaults;
import app.feed.FeedAdapter;

import java.util.List;

public final class EmptySelectionCallbacks implements FeedAdapter.SelectionHost {
    private final boolean selectionEnabled = true;
    private final List<Permission> permissions = PermissionDefaults.grantedPermissions;
    private String selectedCampaignId;

    @Override
    public List<Permission> getSelectedPermissions() {
        return permissions;
    }

    @Override
    public String getFeedName() {
        // selectedCampaignId is never assigned here, so the feed name stays null.
        return selectedCampaignId;
    }

    @Override
    public boolean isVisibleToUser() {
        return selectionEnabled;
    }

    @Override
    public boolean isScrolling() {
        return false;
    }

    @Override
    public boolean isSelected(SelectedVideo item) {
        return false;
    }

    @Override
    public void setSelected(SelectedVideo item, boolean value) {
        // Empty
    }
}
