/*
 * Backs the permissions grid: it holds a list of permissions, shows only the visible ones, marks
 * the types in the busy set, and on a tap flips the tapped permission, redraws that cell and tells
 * the listener. Every position refers to the visible-only list, which is rebuilt on each call, not
 * to the full list. A click on a row goes from the holder's listener through onRowClicked and
 * handleClick to toggleSelection.
 */
package app.campaign.permissions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.campaign.permissions.PermissionType;
import com.cytevo.android.sauce.campaign.permissions.PermissionView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import logging.Logger2;

public final class PermissionsAdapter extends RecyclerView.Adapter<PermissionsAdapter.PermissionViewHolder> {

    private final String logTag = "CampaignPermissionsAdapter";
    /**
     * Starts empty; a cell shows as busy while its permission type is in this set.
     */
    private Set<? extends PermissionType> busyPermissions;
    private List<Permission> permissions;
    private PermissionChangeListener listener;

    /**
     * Constructor
     *
     * @param initialPermissions The permissions that this adapter should display.
     */
    public PermissionsAdapter(List<Permission> initialPermissions) {
        super();
        // The stored list is made from copy() of each entry rather than from the caller's list
        // itself.
        List<Permission> permissionsList = new ArrayList<>(initialPermissions.size());
        for (Permission copy : initialPermissions) {
            permissionsList.add(copy.copy());
        }
        this.permissions = permissionsList;
        this.busyPermissions = Collections.emptySet();
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionsAdapter.PermissionViewHolder holder, int position) {
        // Position indexes the visible-only list, matching getItemCount.
        Permission permission = getVisiblePermissions().get(position);
        PermissionView permissionView = holder.getPermissionView();
        permissionView.setPermission(permission);
        permissionView.setBusy(isBusy(position));
    }

    @Override
    public int getItemCount() {
        return getVisiblePermissions().size();
    }

    /**
     * Returns the current list of permissions, including any toggled states.
     */
    public final List<Permission> getPermissions() {
        // Returns the full list, hidden entries included, with any enabled flags flipped by taps.
        return permissions;
    }

    public final void setListener(@Nullable PermissionChangeListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PermissionsAdapter.PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.permissions_item, parent, false);
        return new PermissionViewHolder(view);
    }

    public final void setPermissions(List<Permission> value) {
        Logger2.i(this.logTag, "permissions: set");
        // Stores the given list as is, unlike the constructor, and redraws every cell.
        this.permissions = value;
        notifyDataSetChanged();
    }

    public final void setBusyPermissions(Set<? extends PermissionType> value) {
        Logger2.i(this.logTag, "busyPermissions: set " + value);
        this.busyPermissions = value;
        notifyDataSetChanged();
    }

    private final boolean isBusy(int position) {
        // -1 is RecyclerView.NO_POSITION, which is never busy.
        if (position == -1) {
            return false;
        }
        Permission permission = getVisiblePermissions().get(position);
        return this.busyPermissions.contains(permission.getType());
    }

    /**
     * Builds a new filtered list on every call, so each bind, count and tap filters the whole list
     * again.
     */
    private final List<Permission> getVisiblePermissions() {
        Iterable<Permission> allPermissions = this.permissions;
        List<Permission> visiblePermissions = new ArrayList<>();
        for (Permission permission : allPermissions) {
            if (permission.isVisible()) {
                visiblePermissions.add(permission);
            }
        }
        return visiblePermissions;
    }

    private final void toggleSelection(int index) {
        // -1 means the holder has no position, such as during a layout change, and that tap is
        // ignored below.
        if (index != -1 && !(index >= 0 && index <= this.permissions.size())) {
            throw new IllegalArgumentException(("Position out of range (no item " + index + ")").toString());
        }
        Logger2.i(this.logTag, "onClick: Selecting item " + index);
        if (index != -1) {
            Permission permission = getVisiblePermissions().get(index);
            // Flips the entry inside the adapter's own list, so getPermissions reflects the tap at
            // once.
            permission.setEnabled(!permission.isEnabled());
            notifyItemChanged(index);
            PermissionChangeListener listener = this.listener;
            if (listener != null) {
                // Called after the cell is redrawn; the fragment uses this call to save the change
                // to the server.
                listener.onPermissionChanged(permission);
            }
        }
    }

    public static final void handleClick(PermissionsAdapter adapter, int position) {
        adapter.toggleSelection(position);
    }

    public final class PermissionViewHolder extends RecyclerView.ViewHolder {
        private PermissionView permissionView;

        public PermissionViewHolder(View v) {
            super(v);
            View findViewById = v.findViewById(R.id.permission);
            this.permissionView = (PermissionView) findViewById;
            PermissionViewHolder holder = this;
            v.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    PermissionsAdapter.PermissionViewHolder.onRowClicked(PermissionsAdapter.this, holder, view);
                }
            });
        }

        public final PermissionView getPermissionView() {
            return this.permissionView;
        }

        private static final void onRowClicked(PermissionsAdapter adapter, PermissionViewHolder holder, View view) {
            // The current adapter position can be -1 while the holder is being moved or removed.
            PermissionsAdapter.handleClick(adapter, holder.getAdapterPosition());
        }
    }
}
