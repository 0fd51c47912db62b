/*
 * A RecyclerView adapter that shows a sorted list of NamedContainer rows and tracks which rows are
 * selected, in either single- or multi-select mode. setListData replaces the rows, rebuilds a flag
 * array that runs parallel to the sorted rows by matching ids, and refreshes the list. A tap goes
 * from the view holder's click handler to toggleItem, which updates the flags, redraws the rows
 * that changed and sends the full selection to the SelectionListener. The selected array must keep
 * the same length as items, because isSelected and toggleItem reject any position outside it.
 */
package app.oce;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import logging.Logger2;

public final class ContainerSelectorAdapter extends RecyclerView.Adapter<ContainerSelectorAdapter.ItemViewHolder> {

    /**
     * Receives the whole current selection in display order, not only the row that changed.
     */
    public interface SelectionListener {
        void onSelectionChanged(List<? extends NamedContainer> items);
    }

    private final SelectionListener listener;
    private final boolean multiSelect;
    private final String tag = "OCEContainerSelectorRecyclerViewAdapter";
    /**
     * Holds one flag per row of items at the same index and is replaced as a whole by setListData.
     * It starts empty, so every position is out of range until data is set.
     */
    private boolean[] selected = new boolean[0];

    public ContainerSelectorAdapter(SelectionListener listener, boolean multiSelect) {
        this.listener = listener;
        this.multiSelect = multiSelect;
    }

    /**
     * Holds the sorted rows that all adapter positions refer to.
     */
    private List<? extends NamedContainer> items = kotlin.collections.CollectionsKt.emptyList();

    private List<? extends NamedContainer> selectedList = kotlin.collections.CollectionsKt.emptyList();

    /**
     * Walks items with a running index and collects the rows whose flag is set, so the result
     * follows display order. In single-select mode, more than one set flag throws
     * IllegalStateException. This can happen when setListData receives a selection whose ids match
     * several rows.
     */
    private List<NamedContainer> getSelectedItems() {
        Logger2.i(tag, "buildSelectionList");
        List<? extends NamedContainer> allItems = this.items;
        List<NamedContainer> selectedItems = new ArrayList<>();
        int i = 0;
        for (NamedContainer item : allItems) {
            if (isSelected(i)) {
                selectedItems.add(item);
            }
            i = i + 1;
        }
        if (!this.multiSelect && !(selectedItems.size() <= 1)) {
            String message = "single selection list has more than one item selected";
            throw new IllegalStateException(message.toString());
        } else {
            return selectedItems;
        }
    }

    /**
     * Accepts only 0 to length minus 1. For example, position 3 with three flags throws
     * IllegalArgumentException.
     */
    private final boolean isSelected(int position) {
        boolean inRange = position >= 0 && position < this.selected.length;

        String message;
        if (!inRange) {
            message = "Position out of range (no item " + position + ")";
            throw new IllegalArgumentException(message.toString());
        } else {
            return this.selected[position];
        }
    }

    /**
     * Multi-select flips the tapped flag. Single-select returns early with no notification when
     * the tapped row is already selected, so a tap never empties the selection. Otherwise it
     * clears every other flag and then sets the tapped one.
     */
    private final void toggleItem(int position) {
        boolean inRange = position >= 0 && position < this.selected.length;
        String message;

        if (!inRange) {
            message = "Position out of range (no item " + position + ")";
            throw new IllegalArgumentException(message.toString());
        } else {
            Logger2.i(tag, "onClick: Selecting item " + position);
            if (this.multiSelect) {
                this.selected[position] = !this.selected[position];
            } else {
                if (this.isSelected(position)) {
                    return;
                }

                // Single selection: clear every other selected row first
                boolean[] flags = this.selected;
                int index = 0;
                int count = flags.length;

                // index advances in step with j. Each row that was set gets notifyItemChanged so
                // that its mark is redrawn hidden.
                for (int j = 0; j < count; ++j) {
                    boolean it = flags[j];
                    int current = index++;

                    if (it) {
                        this.notifyItemChanged(current);
                        this.selected[current] = false;
                    }
                }

                this.selected[position] = true;
            }

            // Redraws the tapped row, then reports the rebuilt selection.
            this.notifyItemChanged(position);
            this.listener.onSelectionChanged(this.getSelectedItems());
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Logger2.i(tag, "onBindViewHolder: Binding item " + position);
        // getOrNull yields null for a position past the end, so that case is logged and skipped
        // instead of throwing.
        NamedContainer item = kotlin.collections.CollectionsKt.getOrNull(this.items, position);
        if (item == null) {
            Logger2.i(tag, "onBindViewHolder: No item found for position " + position);
        } else {
            holder.getTitleView().setText(item.getName());
            holder.getDescriptionView().setText(item.getDescription());
            holder.getSelectionMark().setVisibility((isSelected(position)) ? View.VISIBLE : View.INVISIBLE);
            TextView descriptionView = holder.getDescriptionView();
            String description = item.getDescription();
            // A null or blank description gives 8 (View.GONE), so the row drops that space; any
            // other text gives 0 (View.VISIBLE). The selection mark uses INVISIBLE instead, which
            // keeps its space.
            int blank = (description != null && !kotlin.text.StringsKt.isBlank(description)) ? 0 : 1;
            int visibility = blank != 0 ? 8 : 0;
            descriptionView.setVisibility(visibility);
        }
    }

    @Override
    public ContainerSelectorAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger2.i(tag, "onCreateViewHolder");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layoutId = R.layout.oce_container_list_item;
        // RecyclerView attaches the row itself; parent is passed only so the layout params are
        // built from it.
        boolean attachToRoot = false;
        View viewRoot = inflater.inflate(layoutId, parent, attachToRoot);
        ContainerSelectorAdapter.ItemViewHolder newHolder = new ContainerSelectorAdapter.ItemViewHolder(viewRoot);
        return newHolder;
    }

    public final void setListData(List<? extends NamedContainer> items, List<? extends NamedContainer> selected) {
        Logger2.i(this.tag, "setListData: " + (items != null ? Integer.valueOf(items.size()) : null) + " rows; "
                + (selected != null ? Integer.valueOf(selected.size()) : null) + " selected");
        // A null list becomes empty. Positions from here on refer to the list returned by
        // sortContainers, not to the order given.
        this.items = OceUtils.INSTANCE.sortContainers(items == null ? kotlin.collections.CollectionsKt.emptyList() : items);
        this.selectedList = selected == null ? kotlin.collections.CollectionsKt.emptyList() : selected;

        // A row is selected when its id appears in the given selection
        int count = getItemCount();
        boolean[] isSelected = new boolean[count];
        // Each sorted row scans the whole selection for an equal id, and Objects.equals lets two
        // null ids match. For example, rows with ids a, b, c and a selection of [c] give the flags
        // false, false, true.
        for (int i = 0; i < count; i++) {
            boolean match;
            if (selected != null && items != null) {
                List<NamedContainer> matches = new ArrayList<>();
                for (NamedContainer candidate : selected) {
                    if (Objects.equals(candidate.getId(), this.items.get(i).getId())) {
                        matches.add(candidate);
                    }
                }
                match = !matches.isEmpty();
            } else {
                match = false;
            }
            isSelected[i] = match;
        }
        this.selected = isSelected;

        List<NamedContainer> ss = getSelectedItems();
        // Notify when the resulting selection differs from the one passed in
        if (selected == null || ss.size() != selected.size()) {
            this.listener.onSelectionChanged(ss);
        }
        // Runs after the flags are rebuilt, so every rebind reads the new flags.
        this.notifyDataSetChanged();
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView descriptionView;
        private final ImageView selectionMark;

        private void onViewClicked(View v) {
            Logger2.i(tag, "ViewHolder: setOnClickListener");
            // The position is read at click time. NO_POSITION means the holder is not currently
            // bound to a row, so the tap is ignored.
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            toggleItem(position);
        }

        public final TextView getTitleView() {
            return titleView;
        }

        public final TextView getDescriptionView() {
            return descriptionView;
        }

        public final ImageView getSelectionMark() {
            return selectionMark;
        }

        @Override
        public String toString() {
            return super.toString() + " 'title=" + titleView.getText() + "'";
        }

        /**
         * Looks up the three child views once per holder. The click listener is set here rather
         * than at bind time, which is why the position is resolved on each click.
         */
        public ItemViewHolder(View view) {
            super(view);
            View found = view.findViewById(R.id.item_title);
            this.titleView = (TextView) found;
            found = view.findViewById(R.id.item_description);
            this.descriptionView = (TextView) found;
            found = view.findViewById(R.id.selection_mark);
            this.selectionMark = (ImageView) found;
            view.setOnClickListener(v -> onViewClicked(v));
        }
    }
}
