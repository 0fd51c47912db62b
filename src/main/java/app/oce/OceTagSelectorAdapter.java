/*
 * Shows tags in a RecyclerView, each row with its name and a mark that appears when the tag is
 * selected. setListData replaces the tags, sorted newest first, and rebuilds a boolean array that
 * runs parallel to them by index. A tap on a row flips that row's flag, redraws the row and hands
 * the listener a fresh list of every selected tag in display order. The tags list and the selected
 * array are replaced together, since lookups index one with positions taken from the other.
 */
package app.oce;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

import kotlin.collections.CollectionsKt;

public final class OceTagSelectorAdapter extends RecyclerView.Adapter<OceTagSelectorAdapter.TagViewHolder> {
    private final SelectionListener listener;
    private final String TAG = "OCETagSelectorRecyclerViewAdapter";
    /**
     * Entry i says whether tags.get(i) is selected; it starts empty to match the empty tags list.
     */
    private boolean[] selected = new boolean[0];
    private List<OceTag> tags = CollectionsKt.emptyList();

    /** Tells the listener when the user has adjusted their selected tags. */
    public interface SelectionListener {
        void onSelectionChanged(List<OceTag> selectedItems);
    }

    public final class TagViewHolder extends RecyclerView.ViewHolder {
        private final TextView tagName;
        private final ImageView selectionMark;

        public TagViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            View findViewById = view.findViewById(R.id.tag_name);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.tag_name)");
            this.tagName = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.selection_mark);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.selection_mark)");
            this.selectionMark = (ImageView) findViewById2;
            // The lambda captures this holder, so the position is read when the click happens
            // rather than at bind time, and it stays right after rows move.
            view.setOnClickListener(clickedView -> onItemClick(OceTagSelectorAdapter.this, this, clickedView));
        }

        private static final void onItemClick(OceTagSelectorAdapter adapter, TagViewHolder holder, View view) {
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            Logger2.i(adapter.TAG, "ViewHolder: setOnClickListener");
            adapter.toggleItem(holder.getBindingAdapterPosition());
        }

        public final ImageView getSelectionMark() {
            return this.selectionMark;
        }

        public final TextView getTagName() {
            return this.tagName;
        }

        @Override // androidx.recyclerview.widget.RecyclerView.ViewHolder
        public String toString() {
            return super.toString() + " 'name=" + ((Object) this.tagName.getText()) + "'";
        }
    }

    public OceTagSelectorAdapter(SelectionListener selectionListener) {
        Intrinsics.checkNotNullParameter(selectionListener, "listener");
        this.listener = selectionListener;
    }

    private final boolean isItemSelected(int position) {
        if (!(position >= 0 && position <= this.selected.length)) {
            throw new IllegalArgumentException(("Position out of range (no item " + position + ")").toString());
        }
        return this.selected[position];
    }

    private final void toggleItem(int position) {
        // getBindingAdapterPosition returns NO_POSITION when the holder is no longer bound to an
        // item, for example while it is being removed; such taps are ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (!(position >= 0 && position <= this.selected.length)) {
            throw new IllegalArgumentException(("Position out of range (no item " + position + ")").toString());
        }
        Logger2.i(this.TAG, "onClick: Selecting item " + position);
        boolean[] selection = this.selected;
        selection[position] = !selection[position];
        // Only this row is redrawn, so its mark follows the new flag. The listener is told after
        // the array changes, so the list it receives already includes this tap.
        notifyItemChanged(position);
        this.listener.onSelectionChanged(buildSelectionList());
    }

    private final List<OceTag> buildSelectionList() {
        Logger2.i(this.TAG, "buildSelectionList");
        List<OceTag> list = this.tags;
        ArrayList arrayList = new ArrayList();
        int index = 0;
        for (Object obj : list) {
            int nextIndex = index + 1;
            // The index can only turn negative through int overflow, which throwIndexOverflow
            // reports as an exception.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            OceTag oceTag = (OceTag) obj;
            // Example: tags [b, a] with selected [false, true] give [a].
            if (isItemSelected(index)) {
                arrayList.add(obj);
            }
            index = nextIndex;
        }
        return arrayList;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(TagViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Logger2.i(this.TAG, "onBindViewHolder: Binding item " + position);
        // getOrNull returns null for a position past the end instead of throwing.
        OceTag tag = CollectionsKt.getOrNull(this.tags, position);
        if (tag == null) {
            Logger2.i(this.TAG, "onBindViewHolder: No item found for position " + position);
            return;
        }
        holder.getTagName().setText(tag.getName());
        // 0 and 4 are View.VISIBLE and View.INVISIBLE. INVISIBLE hides the mark but keeps its
        // space, so the name does not shift.
        holder.getSelectionMark().setVisibility(isItemSelected(position) ? 0 : 4);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Logger2.i(this.TAG, "onCreateViewHolder");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.oce_tag_list_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new TagViewHolder(view);
    }

    public final void setListData(List<OceTag> onlineTags, List<OceTag> selectedTags) {
        Logger2.i(this.TAG, "setListData: " + (onlineTags != null ? Integer.valueOf(onlineTags.size()) : null) + " rows; " + (selectedTags != null ? Integer.valueOf(selectedTags.size()) : null) + " selected");
        // A null list becomes empty. The adapter keeps its own sorted list rather than the
        // caller's list.
        this.tags = OceTag.Companion.sortByLastUsed(onlineTags == null ? CollectionsKt.emptyList() : onlineTags);
        int count = getItemCount();
        boolean[] selection = new boolean[count];
        for (int i = 0; i < count; i++) {
            // contains uses OceTag.equals, so a tag is preselected only when both its name and its
            // lastUsed match. Example: sorted tags [b, a] with selectedTags [a] give [false,
            // true]. A null selectedTags selects nothing.
            selection[i] = selectedTags != null ? selectedTags.contains(this.tags.get(i)) : false;
        }
        this.selected = selection;
        // The whole list is redrawn because both the rows and their count may have changed.
        notifyDataSetChanged();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.tags.size();
    }
}
