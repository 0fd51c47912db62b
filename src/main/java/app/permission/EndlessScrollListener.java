package app.permission;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.App;

import app.media3.ConfigReader;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

/**
 * Calls onLoadMore2 when scrolling gets within five items of the end, at most once per drag
 * session, then waits for the item count to grow.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public static final Companion Companion = new Companion(null);

    public static int pageSize() {
        return Companion.getPageSize();
    }
    private int currentPage;
    private boolean loading;
    private boolean loadMoreDone;
    private final LinearLayoutManager layoutManager;
    private final String tag = "EndlessRecyclerViewScrollListenerRewrite";
    private int previousTotal;
    private int scrollState = 0;

    public abstract void onLoadMore2(int page, int itemCount, RecyclerView recyclerView);

    protected EndlessScrollListener(LinearLayoutManager layoutManager) {
        Intrinsics.checkNotNullParameter(layoutManager, "layoutManager");
        this.layoutManager = layoutManager;
        // Starting in the loading state means nothing is requested until the first items arrive.
        this.loading = true;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Logger2.verbose(this.tag, "onScrollStateChanged: " + scrollStateName(this.scrollState) + " --> " + scrollStateName(newState));
        boolean newSession = (this.scrollState == 0) && newState == 1; // dragging starts from idle
        boolean scrollEnded = (this.scrollState != 0) && newState == 0; // scrolling came to rest
        this.scrollState = newState;
        if (newSession) {
            Logger2.verbose(this.tag, "onScrollStateChanged: new scroll session");
            // A new gesture starts without a load more done in it yet
            this.loadMoreDone = false;
        }

        if (scrollEnded) {
            // At the end of a scrolling session, check again whether more items are needed
            onScrolled(recyclerView, 0, 0);
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        Intrinsics.checkNotNullParameter(view, "view");
        // With scroll handling off, the waiting state is cleared so a later handled scroll can
        // request a page.
        if (!shouldHandleScroll(view)) {
            this.loading = false;
            return;
        }

        int noOfItems = this.layoutManager.getItemCount();
        if (noOfItems < this.previousTotal) { // The items have gone down (data got smaller)
            // Shrunk data restarts paging, so the next load asks for page 1 again.
            this.currentPage = 0;
            this.previousTotal = noOfItems;
            if (noOfItems == 0) { // forces listener to wait on new items before considering loading
                this.loading = true;
            }
        }

        // True if items got added
        if (this.loading && (noOfItems > this.previousTotal)) {
            this.loading = false;
            this.previousTotal = noOfItems;
        }

        if (this.loading) {
            return;
        }

        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // near the end: fewer than 5 items follow the last visible one
        boolean afterLastPage = (lastVisible + 5) > noOfItems;
        // With 20 items, lastVisible 15 gives 20, not above 20; lastVisible 16 gives 21 and
        // triggers a load.
        if (afterLastPage) {
            if (loadMoreDone) {
                Logger2.verbose(this.tag, "onScrolled: isNearEnd but doneLoadMoreThisSession=true");
                return; // prevent triggering onLoadMore() for every scroll event at the bottom
            }

            // Pages count from 1. previousTotal records the count that the next page's items must
            // exceed.
            this.currentPage++;
            this.previousTotal = noOfItems;
            this.loading = true;
            this.loadMoreDone = true;
            Logger2.verbose(this.tag, "onScrolled: onLoadMore(currentPage=" + this.currentPage + ", noOfItems=" + noOfItems + ')');
            onLoadMore2(this.currentPage, noOfItems, view);
        }

    }

    /**
     * State codes follow RecyclerView: 0 idle, 1 dragging, 2 settling.
     */
    private String scrollStateName(int state) {
        return state != 0 ?
                state != 1 ?
                        state != 2 ? "<UNKNOWN>"
                                : "SCROLL_STATE_SETTLING"
                        : "SCROLL_STATE_DRAGGING"
                : "SCROLL_STATE_IDLE";
    }

    /**
     * Controls whether to react on scrolled events of the given [view].
     *
     * @param view the view that is being scrolled causing this callback call.
     * @return true (default) if scroll [view] should be handled, false otherwise.
     */
    public boolean shouldHandleScroll(RecyclerView view) {
        Intrinsics.checkNotNullParameter(view, "view");
        return true;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The page size comes from app configuration; this listener itself never uses it.
         */
        public final int getPageSize() {
            return ConfigReader.INSTANCE.readInteger(App.Companion.getContext());
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
