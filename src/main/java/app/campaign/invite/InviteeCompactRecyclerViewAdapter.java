/*
 * Feeds the horizontal invitee strip, with one item per entry of allUsers and an invited mark
 * taken from membership in the invitees set. Each setter replaces its collection whole and
 * triggers a full rebind. A tap reads the item's current position and passes that user, together
 * with the item's progress view, to the listener, which owns the invite request and the busy
 * state.
 */
package app.campaign.invite;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.campaign.invite.InviteeCompactItemView;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.text.StringsKt;

import logging.Logger2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.permission.Busyable;

/**
 * Preselected invitees
 */
public final class InviteeCompactRecyclerViewAdapter extends RecyclerView.Adapter<InviteeCompactRecyclerViewAdapter.InviteeCompactViewHolder> {
    private final String logTag = "InviteeCompactRecyclerViewAdapter";
    /**
     * May be null; taps are then still logged but go nowhere.
     */
    private final @Nullable InviteeSelectionListener listener;
    /**
     * This list's order sets the adapter positions; getItemCount and onBindViewHolder read it
     * directly.
     */
    private @NotNull List<Invitee> allUsers;
    private @NotNull Set<Invitee> invitees;

    public InviteeCompactRecyclerViewAdapter(
            final @NotNull List<Invitee> allUsers,
            final @NotNull Set<Invitee> invitees,
            final @Nullable InviteeSelectionListener listener
    ) {
        super();
        this.allUsers = allUsers;
        this.invitees = invitees;
        this.listener = listener;
    }

    @Override
    public @NotNull InviteeCompactViewHolder onCreateViewHolder(final @NotNull ViewGroup parent, final int viewType) {
        Logger2.i(logTag, "onCreateViewHolder");
        // Item views are built in code rather than inflated, and viewType is ignored because there
        // is only one kind of row.
        return new InviteeCompactViewHolder(
                new InviteeCompactItemView(parent.getContext(), null, 0)
        );
    }

    @Override
    public void onBindViewHolder(final @NotNull InviteeCompactViewHolder holder, final int position) {
        Logger2.i(logTag, "onBindViewHolder: position=" + position);
        final Invitee invitee = allUsers.get(position);

        if (!(holder.itemView instanceof InviteeCompactItemView)) {
            return;
        }
        final InviteeCompactItemView view = (InviteeCompactItemView) holder.itemView;

        view.setUserId(invitee.getUsersId());
        view.setFirstName(invitee.getFirstName());
        view.setLastName(invitee.getLastName());
        // Holders are recycled, so busy is reset on every bind, otherwise a view could keep the
        // spinner from a previous user.
        view.setBusy(false);
        final boolean invited = invitees.contains(invitee);
        view.setInvited(invited);

        // Example: "Ana" and null give "Ana ", trimmed to "Ana"; two null names give " ", trimmed
        // to an empty description.
        final String label = Objects.toString(invitee.getFirstName(), "") + ' '
                + Objects.toString(invitee.getLastName(), "");
        view.setContentDescription(StringsKt.trim((CharSequence) label).toString());
        // Selected state mirrors the invited state so that state-based drawables can style invited
        // items.
        view.setSelected(invited);
    }

    @Override
    public int getItemCount() {
        return allUsers.size();
    }

    public void setAllUsers(final @NotNull List<Invitee> newValues) {
        Logger2.i(logTag, "setAllUsers: size=" + newValues.size());
        this.allUsers = newValues;
        // notifyDataSetChanged rebinds every row, without item animations.
        notifyDataSetChanged();
    }

    public void setInvitees(final @NotNull Set<Invitee> newValues) {
        Logger2.i(logTag, "setInvitees: size=" + newValues.size());
        this.invitees = newValues;
        notifyDataSetChanged();
    }

    private void selectItem(final int position, final @Nullable Busyable busyable) {
        if (!(0 <= position && position <= allUsers.size())) {
            throw new IllegalArgumentException("Position out of range (no item " + position + ")");
        }
        Logger2.i(logTag, "onClick: Selecting item " + position);
        if (listener != null) {
            listener.onInviteeSelected(allUsers.get(position), busyable);
        }
    }

    public interface InviteeSelectionListener {
        void onInviteeSelected(final @NotNull Invitee item, final @Nullable Busyable busyable);
    }

    public final class InviteeCompactViewHolder extends RecyclerView.ViewHolder {
        public InviteeCompactViewHolder(final @NotNull InviteeCompactItemView view) {
            super(view);

            final InviteeCompactViewHolder holder = this;
            // The listener is set once per holder, and the position is read at click time because
            // the holder is rebound to different rows.
            view.setOnClickListener(v -> onViewClick(holder, view, v));
        }

        private void onViewClick(final @NotNull InviteeCompactViewHolder holder,
                                 final @NotNull InviteeCompactItemView inviteeView,
                                 final View view) {
            // getBindingAdapterPosition returns NO_POSITION while a data change is waiting for
            // layout, so a tap in that window is ignored.
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            selectItem(position, inviteeView.getInviteProgressView());
        }


        @Override
        public String toString() {
            return super.toString() + ": " + itemView;
        }
    }
}
