/*
 * Backs the full invitee list. Each row shows an avatar, the trimmed combined name and an invite
 * button whose label, enabled state and tint follow whether the user is in the invitees set. The
 * adapter captures the Context when attached to a RecyclerView and clears it when detached;
 * binding needs it to resolve the button tint and leaves the tint untouched while detached.
 * Tapping the button passes that user and the button itself, as the Busyable, to the listener.
 */
package app.campaign.invite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.profile.AvatarImageView;
import com.cytevo.android.sauce.view.ProgressButton;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.text.StringsKt;

import logging.Logger2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.permission.Busyable;

/**
 * Full invitee list
 */
public final class InviteeFullRecyclerViewAdapter extends RecyclerView.Adapter<InviteeFullRecyclerViewAdapter.InviteeFullViewHolder> {
    private final String logTag = "InviteeFullRecyclerViewAdapter";
    private final @Nullable InviteeSelectionListener listener;
    private @NotNull List<Invitee> allUsers;
    private @NotNull Set<Invitee> invitees;
    /**
     * Held only while the adapter is attached; onDetachedFromRecyclerView clears it, which is what
     * the lint suppression relies on.
     */
    @SuppressLint("StaticFieldLeak")
    private @Nullable
    Context context;

    public InviteeFullRecyclerViewAdapter(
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
    public void onDetachedFromRecyclerView(final @NotNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        context = null;
    }

    @Override
    public void onAttachedToRecyclerView(final @NotNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public @NotNull InviteeFullViewHolder onCreateViewHolder(final @NotNull ViewGroup parent, final int viewType) {
        Logger2.i(logTag, "onCreateViewHolder");
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_invitee_full_item, parent, false);
        return new InviteeFullViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final @NotNull InviteeFullViewHolder holder, final int position) {
        Logger2.i(logTag, "onBindViewHolder: position=" + position);
        final Invitee invitee = allUsers.get(position);
        // The avatar view loads its image from the user id.
        holder.getAvatarImageView().setUserId(invitee.getUsersId());
        holder.getCombinedNameView().setText(
                StringsKt.trim((CharSequence) (Objects.toString(invitee.getFirstName(), "") + ' '
                        + Objects.toString(invitee.getLastName(), ""))).toString());

        final boolean invited = invitees.contains(invitee);
        // Users already invited cannot be invited again, so the button is disabled and labelled as
        // invited.
        boolean canInvite = !invited;

        // Busy is reset because holders are recycled and could still show progress from an earlier
        // tap.
        holder.getInviteButton().setBusy(false);
        holder.getInviteButton().getTextColor();
        holder.getInviteButton().setText(invited ? R.string.invited : R.string.invite);
        holder.getInviteButton().setEnabled(canInvite);

        @ColorInt int buttonBackgroundColor;
        // Without an attached context everything except the tint is bound, and the recycled button
        // keeps its previous tint.
        if (context == null) return;
        @Nullable final ColorStateList colorStateList = ContextCompat.getColorStateList(Objects.requireNonNull(context),
                R.color.button_disabled_selector);
        if (colorStateList == null) return;
        // Example: an invitable row takes the selector's default colour; an invited row asks for
        // the not-enabled state and gets the disabled colour, or the default if the selector
        // defines none.
        if (canInvite) {
            buttonBackgroundColor = colorStateList.getDefaultColor();
        } else {
            // A negative attribute in a state set means that state must be absent, so this set
            // means "not enabled".
            final int[] stateDisabled = new int[]{-android.R.attr.state_enabled};
            buttonBackgroundColor = colorStateList.getColorForState(stateDisabled, colorStateList.getDefaultColor());
        }
        holder.getInviteButton().setBackgroundTint(buttonBackgroundColor);
    }

    @Override
    public int getItemCount() {
        return allUsers.size();
    }

    public void setAllUsers(final @NotNull List<Invitee> newValues) {
        Logger2.i(logTag, "setAllUsers: size=" + newValues.size());
        this.allUsers = newValues;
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

        // Notify the listener that an item has been selected.
        if (listener != null) {
            listener.onInviteeSelected(allUsers.get(position), busyable);
        }
    }

    public interface InviteeSelectionListener {
        void onInviteeSelected(final @NotNull Invitee item, final @Nullable Busyable busyable);
    }

    public final class InviteeFullViewHolder extends RecyclerView.ViewHolder {
        private final @NotNull AvatarImageView avatarImageView;
        private final @NotNull TextView combinedNameView;
        private final @NotNull ProgressButton inviteButton;

        public InviteeFullViewHolder(final @NotNull View view) {
            super(view);
            // The row layout must contain these three ids; the views are looked up once per holder
            // rather than on every bind.
            avatarImageView = view.findViewById(R.id.avatar_image_view);
            combinedNameView = view.findViewById(R.id.combined_name);
            inviteButton = view.findViewById(R.id.invite_button);

            final InviteeFullViewHolder holder = this;
            // Only the invite button reacts to taps; the rest of the row does not.
            inviteButton.setOnClickListener(clickedView -> onInviteClick(holder, clickedView));
        }

        private void onInviteClick(final @NotNull InviteeFullViewHolder holder, final View view) {
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // ProgressButton serves as the Busyable, so the listener can show progress directly on
            // the tapped button.
            selectItem(position, holder.inviteButton);
        }

        public @NotNull AvatarImageView getAvatarImageView() {
            return avatarImageView;
        }

        public @NotNull TextView getCombinedNameView() {
            return combinedNameView;
        }

        public @NotNull ProgressButton getInviteButton() {
            return inviteButton;
        }

        @Override
        public String toString() {
            // The text includes the displayed name, which helps when logging holders.
            return super.toString() + " '" + combinedNameView.getText() + "'";
        }
    }
}
