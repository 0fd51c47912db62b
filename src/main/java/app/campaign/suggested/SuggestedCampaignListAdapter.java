/*
 * Feeds a flexbox RecyclerView with four fixed rows followed by one card per suggested campaign:
 * position 0 is the code-entry view, 1 a create-project header, 2 the create-from-scratch card, 3
 * the suggested header, and 4 onward the campaigns. getItemViewType maps positions to these types,
 * onCreateViewHolder inflates them, and onBindViewHolder sizes cards from the attached
 * RecyclerView's width and the column count. Click handlers read the listener fields at tap time,
 * but the navigator and preview listener are copied into holders when they are created, so those
 * two must be set before the list first lays out.
 */
package app.campaign.suggested;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.CampaignView;
import com.cytevo.android.sauce.campaign.suggested.GetStartedEnterCodeView;
import com.cytevo.android.sauce.campaign.suggested.Suggested;
import com.cytevo.android.sauce.campaign.suggested.SuggestedCampaign;

import app.campaign.api.CampaignGridLayoutUtils;

import app.campaign.list.CampaignSelectionListener;

import app.campaign.ui.CampaignNavigator;

import logging.Logger2;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SuggestedCampaignListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final Companion FACTORY = new Companion();

    /**
     * Set only while attached; binding falls back to width 0 when it is null.
     */
    private RecyclerView recyclerView;
    /**
     * Starts empty, so only the four fixed rows show until setCampaigns is called.
     */
    private List<SuggestedCampaign> campaigns = Collections.emptyList();
    /**
     * Drives title and description line limits when a holder is created, and the flex basis on
     * every bind.
     */
    private int numColumns = 1;
    private CampaignNavigator navigator;
    private CampaignSelectionListener campaignClickListener;
    private CreateFromScratchListener createFromScratchListener;
    private CreateProjectListener createProjectListener;
    private ShowPreviewListener showPreviewListener;


    /**
     * One column returns -1, which holders pass to setDescriptionMaxLines; a grid returns 3, which
     * CampaignViewHolder applies as a fixed line count.
     */
    private final int descriptionMaxLines() {
        return this.numColumns == 1 ? -1 : 3;
    }

    // The first four positions are fixed header rows; campaigns follow them.
    private final SuggestedCampaign campaignAt(int position) {
        return (SuggestedCampaign)this.campaigns.get(position - 4);
    }

    /**
     * Two title lines in a single column, one in a grid.
     */
    private final int titleLines() {
        return this.numColumns == 1 ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // Only FlexboxLayoutManager params can take a basis or a wrap flag; with any other params
        // both settings below are skipped.
        ViewGroup.LayoutParams layoutParams = h.itemView.getLayoutParams();
        FlexboxLayoutManager.LayoutParams params;
        if (layoutParams instanceof FlexboxLayoutManager.LayoutParams) {
            params = (FlexboxLayoutManager.LayoutParams)layoutParams;
        } else {
            params = null;
        }

        // Zero when detached, in which case cardPercentWidth is asked for width 0.
        ViewGroup parent = this.recyclerView;
        int width;
        if (parent != null) {
            width = parent.getWidth();
        } else {
            width = 0;
        }

        if (h instanceof CreateFromScratchViewHolder) {
            ((CreateFromScratchViewHolder)h).getCampaignView().showPlaceholder();
            // The returned percentage is scaled to the fraction flexbox uses, e.g. 50 becomes 0.5.
            float basis = (float)CampaignGridLayoutUtils.INSTANCE.cardPercentWidth(App.Companion.
                    getContext(), width, this.numColumns) / 100.0F;
            if (params != null) {
                params.setFlexBasisPercent(basis);
            }
        } else if (h instanceof SuggestedCampaignListAdapter.CampaignViewHolder) {
            // Campaign index is position minus 4; position 6 binds the third campaign and passes
            // index 2 to the view.
            SuggestedCampaign campaign = this.campaignAt(position);
            ((CampaignViewHolder)h).getCampaignView().bind(campaign,
                    position - 4);
            Suggested suggested = campaign.getSuggested();
            String description;
            // Blank when either the suggested block or its description is null.
            if (suggested == null || (description = suggested.getDescription()) == null) {
                description = "";
            }

            ((CampaignViewHolder)h).getCampaignView().setDescription(description);
            float basis = (float)CampaignGridLayoutUtils.INSTANCE.cardPercentWidth(App.Companion.
                    getContext(), width, this.numColumns) / 100.0F;
            if (params != null) {
                params.setFlexBasisPercent(basis);
            }
        }

        boolean wrapBefore;
        // Positions 1 through 4 each start a new flex line: the create-project header, the
        // create-from-scratch card, the suggested header and the first campaign; position 0 and
        // every campaign after the first flow on the current line.
        if (!(1 <= position && position < 5)) {
            wrapBefore = false;
        } else {
            wrapBefore = true;
        }

        if (params != null) {
            params.setWrapBefore(wrapBefore);
        }

        h.itemView.setLayoutParams(params);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        View view;
        // Types 0 to 3 match the fixed positions and 4 is any campaign; types 2 and 4 inflate the
        // same card layout but get different holders and click handling.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.get_started_enter_code_view, parent, false);
                holder = new SuggestedCampaignListAdapter.GetStartedViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.create_project_header, parent, false);
                holder = new SuggestedCampaignListAdapter.CreateProjectHeaderViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.campaign_item, parent, false);
                holder = new SuggestedCampaignListAdapter.CreateFromScratchViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.suggested_campaigns_header, parent, false);
                holder = new SuggestedCampaignListAdapter.SuggestedHeaderViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.campaign_item, parent, false);
                holder = new SuggestedCampaignListAdapter.CampaignViewHolder(view);
                break;
            default:
                // Only getItemViewType produces types, and it returns 0 to 4.
                throw new IllegalArgumentException("Unknown viewType: " + viewType);
        }

        return holder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        Logger2.info("SuggestedCampaignListAdapter", "onDetachedFromRecyclerView");
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared so the adapter stops holding the RecyclerView; later binds use width 0.
        this.recyclerView = null;
    }

    public final int getNumColumns() {
        return this.numColumns;
    }

    /**
     * Returns the adapter position, not the list index: a match at list index 2 yields 6, no match
     * yields -1. The first match wins, and campaignId must be non-null since equals is called on
     * it.
     */
    public final int indexOfCampaign(String campaignId) {
        Iterator<SuggestedCampaign> iterator = this.campaigns.iterator();
        int index = 0;

        int result;
        while (true) {
            if (!iterator.hasNext()) {
                result = -1;
                break;
            }

            if (campaignId.equals(iterator.next().getCampaignId())) {
                result = index;
                break;
            }

            ++index;
        }

        if (result >= 0) {
            result += 4;
        } else {
            result = -1;
        }

        return result;
    }

    public final void setNavigator(CampaignNavigator navigator) {
        this.navigator = navigator;
    }

    public final void setCampaignClickListener(CampaignSelectionListener listener) {
        this.campaignClickListener = listener;
    }

    /**
     * Keeps the caller's list itself as the backing data and redraws every row, the fixed ones
     * included.
     */
    public final void setCampaigns(List<SuggestedCampaign> newValues) {
        Logger2.info("SuggestedCampaignListAdapter", "setCampaigns: size=" + newValues.size());
        this.campaigns = newValues;
        this.notifyDataSetChanged();
    }

    public final void setCreateFromScratchListener(CreateFromScratchListener listener) {
        this.createFromScratchListener = listener;
    }

    /**
     * Does not notify; holders already created keep their line settings, while the flex basis
     * changes on the next bind.
     */
    public final void setNumColumns(int numColumns) {
        Logger2.info("SuggestedCampaignListAdapter", "setNumColumns: " + numColumns);
        this.numColumns = numColumns;
    }

    public final void setCreateProjectListener(CreateProjectListener listener) {
        this.createProjectListener = listener;
    }

    public final void setShowPreviewListener(ShowPreviewListener listener) {
        this.showPreviewListener = listener;
    }

    @Override
    public int getItemCount() {
        // Four fixed rows plus one per campaign, so an empty list gives 4.
        return this.campaigns.size() + 4;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Logger2.info("SuggestedCampaignListAdapter", "onAttachedToRecyclerView");
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                position = 0;
                break;
            case 1:
                position = 1;
                break;
            case 2:
                position = 2;
                break;
            case 3:
                position = 3;
                break;
            default:
                position = 4;
        }

        return position;
    }

    public static final class Companion {

        private Companion() {
        }
    }

    /**
     * Holder for one suggested campaign card, view type 4.
     */
    private final class CampaignViewHolder extends RecyclerView.ViewHolder {

        private CampaignView campaignView;


        public final CampaignView getCampaignView() {
            return this.campaignView;
        }

        /**
         * Resolves the campaign from the binding position at tap time and ignores taps while the
         * holder has no position (-1).
         */
        private void onCampaignClick(View view) {
            Logger2.info("SuggestedCampaignListAdapter", "onClick: " + this.getBindingAdapterPosition());
            if (this.getBindingAdapterPosition() == -1) {
                return;
            } else {
                SuggestedCampaign campaign = SuggestedCampaignListAdapter.this.campaignAt(this.getBindingAdapterPosition());
                CampaignSelectionListener listener = SuggestedCampaignListAdapter.this.campaignClickListener;
                if (listener != null) {
                    listener.onCampaignSelected(campaign);
                }

            }
        }

        public CampaignViewHolder(View v) {
            super(v);
            View it = v.findViewById(R.id.campaign_item);
            this.campaignView = (CampaignView)it;
            // Line limits are read from numColumns once, here, for the life of this holder.
            this.campaignView.setTitleFixedLines(SuggestedCampaignListAdapter.this.titleLines());
            if (SuggestedCampaignListAdapter.this.descriptionMaxLines() < 0) {
                this.campaignView.setDescriptionMaxLines(SuggestedCampaignListAdapter.this.descriptionMaxLines());
            } else {
                this.campaignView.setDescriptionFixedLines(SuggestedCampaignListAdapter.this.descriptionMaxLines());
            }

            // Captures the navigator set at creation time; a navigator set later is not seen by
            // this holder.
            this.campaignView.setActions(true, SuggestedCampaignListAdapter.this.navigator, true);
            v.setOnClickListener(view -> this.onCampaignClick(view));
        }
    }

    /**
     * Holder for the type 2 card, which shows a placeholder instead of campaign data.
     */
    private final class CreateFromScratchViewHolder extends RecyclerView.ViewHolder {

        private CampaignView campaignView;


        public final CampaignView getCampaignView() {
            return this.campaignView;
        }

        private void onCreateFromScratchClick(View view) {
            Logger2.info("SuggestedCampaignListAdapter", "onClick: CreateProjectFromScratchViewHolder");
            CreateFromScratchListener listener = SuggestedCampaignListAdapter.this.createFromScratchListener;
            if (listener != null) {
                listener.onCreateFromScratch();
            }

        }

        public CreateFromScratchViewHolder(View v) {
            super(v);
            View it = v.findViewById(R.id.campaign_item);
            this.campaignView = (CampaignView)it;
            this.campaignView.setTitleFixedLines(SuggestedCampaignListAdapter.this.titleLines());
            // Unlike campaign cards, always uses setDescriptionMaxLines, including the value 3 in
            // a grid.
            this.campaignView.setDescriptionMaxLines(SuggestedCampaignListAdapter.this.descriptionMaxLines());
            this.campaignView.setActions(true, SuggestedCampaignListAdapter.this.navigator, true);
            v.setOnClickListener(view -> this.onCreateFromScratchClick(view));
        }
    }

    /**
     * Static header with no binding or click handling.
     */
    private final class CreateProjectHeaderViewHolder extends RecyclerView.ViewHolder {

        public CreateProjectHeaderViewHolder(View v) {
            super(v);
        }
    }

    /**
     * The inflated root must itself be a GetStartedEnterCodeView for this cast; it receives the
     * preview listener set on the adapter at creation time.
     */
    private final class GetStartedViewHolder extends RecyclerView.ViewHolder {

        public GetStartedViewHolder(View v) {
            super(v);
            ((GetStartedEnterCodeView)v).setShowPreviewListener(SuggestedCampaignListAdapter.this.showPreviewListener);
        }
    }

    /**
     * Static header with no binding or click handling.
     */
    private final class SuggestedHeaderViewHolder extends RecyclerView.ViewHolder {

        public SuggestedHeaderViewHolder(View v) {
            super(v);
        }
    }
}
