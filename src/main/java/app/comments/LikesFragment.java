/*
 * Shows the likes list as a screen: either an empty-state placeholder or a RecyclerView fed by
 * LikesAdapter, with the activity title set to the like count. Data comes from a LikesViewModel
 * scoped to the host activity, so it is shared with the activity and any other fragment using the
 * same store. onViewCreated observes the view model's likes and error LiveData and requests the
 * first page. While the fragment is resumed, an endless scroll listener asks for further pages
 * until the offset reaches the view model's total. The view binding exists only between
 * onCreateView and onDestroyView, and getBinding fails outside that window.
 */
package app.comments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.FragmentLikesBinding;
import app.permission.EndlessScrollListener;

import com.cytevo.android.sauce.R;

import feedback.InfoPresenter;
import feedback.Message2;

import java.util.List;

import logging.Logger2;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

public final class LikesFragment extends Fragment {
    public static final class CompanionObject {

        private CompanionObject() {
        }

        public final LikesFragment createFragment() {
            return new LikesFragment();
        }
    }

    /**
     * Factory holder shaped like a companion object; createFragment passes no arguments, so all
     * screen state comes from the shared view model.
     */
    public static final CompanionObject Companion = new CompanionObject();

    private final String tag = "LikesFragment";

    private FragmentLikesBinding binding;

    /**
     * Both the store and the factory come from requireActivity, so the view model lives as long as
     * the activity's store and must not be read before the fragment is attached.
     */
    private final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(LikesViewModel.class), () -> {
        ViewModelStore viewModelStore = requireActivity().getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
        return viewModelStore;
    }, () -> {
        ViewModelProvider.Factory defaultViewModelProviderFactory = requireActivity().getDefaultViewModelProviderFactory();
        Intrinsics.checkNotNullExpressionValue(defaultViewModelProviderFactory, "requireActivity().defaultViewModelProviderFactory");
        return defaultViewModelProviderFactory;
    });

    private LikesAdapter adapter;

    private EndlessScrollListener scrollListener;



    /**
     * Presents the message for this fragment, then calls clearError on the shared view model after
     * each report.
     */
    private final void handleError(Message2 error) {
        Logger2.i(this.tag, "onErrorChanged: error = " + error);
        InfoPresenter.presentMessageForFragment$default(this, error, null, 4, null);
        getViewModel().clearError();
    }

    private final void handleLikesChanged(List<Like> likes) {
        Logger2.i(this.tag, "onLikesChanged: likes.size = " + likes.size());
        // An empty list shows the placeholder and hides the recycler as INVISIBLE, which keeps its
        // layout space; the adapter is not updated in this case, so it retains its previous rows.
        if (likes.isEmpty()) {
            getBinding().noLikesPlaceholder.setVisibility(View.VISIBLE);
            getBinding().likesRecycler.setVisibility(View.INVISIBLE);
        } else {
            getBinding().noLikesPlaceholder.setVisibility(View.INVISIBLE);
            getBinding().likesRecycler.setVisibility(View.VISIBLE);
            LikesAdapter likesAdapter = this.adapter;
            if (likesAdapter != null) {
                likesAdapter.setLikes(likes);
            }
        }
    }

    /**
     * totalItemsCount is used as the offset for the next fetch, and fetching stops once it reaches
     * the view model's total. For example, with 20 items and a total of 45 this calls
     * fetchLikes(20, pageSize), while at 45 nothing is requested.
     */
    private final void handleLoadMore(int page, int totalItemsCount) {
        Logger2.i(this.tag, "onLoadMore: totalItemsCount=" + totalItemsCount + "; sharedModel.noOfLikes=" + getViewModel().getNoOfLikes());
        int noOfLikes = getViewModel().getNoOfLikes();
        if (totalItemsCount < noOfLikes) {
            getViewModel().fetchLikes(totalItemsCount, EndlessScrollListener.pageSize());
        }
    }


    private static final void onLikesUpdated(LikesFragment this$0, List<Like> likes) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(likes, "likes");
        this$0.handleLikesChanged(likes);
    }


    private static final void onErrorUpdated(LikesFragment this$0, Message2 error) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        this$0.handleError(error);
    }

    /**
     * Throws if called while the binding is null, that is, before onCreateView or after
     * onDestroyView.
     */
    private final FragmentLikesBinding getBinding() {
        FragmentLikesBinding fragmentLikesBinding = this.binding;
        Intrinsics.checkNotNull(fragmentLikesBinding);
        return fragmentLikesBinding;
    }

    private final LikesViewModel getViewModel() {
        return (LikesViewModel)this.viewModel.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.i(this.tag, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Logger2.i(this.tag, "onCreateView");
        this.binding = FragmentLikesBinding.inflate(inflater, container, false);

        ConstraintLayout root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");

        RecyclerView recycler = getBinding().likesRecycler;
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext(), RecyclerView.VERTICAL, false));
        LikesAdapter likesAdapter = new LikesAdapter();
        this.adapter = likesAdapter;
        recycler.setAdapter(likesAdapter);
        // The title uses the singular string for exactly one like and otherwise the plural string,
        // with the count capped at 99+; a count of 0 shows 0 and a count of 150 shows 99+.
        int numLikes = getViewModel().getNoOfLikes();
        String likesString = numLikes == 1
                ? getString(R.string.likes_singular)
                : getString(R.string.likes_plural, numLikes > 99 ? "99+" : String.valueOf(numLikes));

        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(likesString);
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding lets the old view be collected while the fragment instance lives
        // on, for example on the back stack.
        this.binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the listener added in onResume, so each resume installs exactly one listener and
        // no paging happens while the fragment is paused.
        if (this.scrollListener != null) {
            RecyclerView recyclerView = getBinding().likesRecycler;
            EndlessScrollListener endlessScrollListener = this.scrollListener;
            Intrinsics.checkNotNull(endlessScrollListener);
            recyclerView.removeOnScrollListener(endlessScrollListener);
            this.scrollListener = null;
        }
    }

    @Override
    public void onResume() {
        Logger2.i(this.tag, "onResume");
        super.onResume();
        RecyclerView.LayoutManager layoutManager = getBinding().likesRecycler.getLayoutManager();
        LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager)layoutManager : null;
        // Without a LinearLayoutManager no scroll listener is installed, so no further pages are
        // requested.
        if (linearLayoutManager == null) {
            return;
        }

        // A fresh listener is built on each resume; its load-more callback goes through loadMore
        // to handleLoadMore.
        this.scrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore2(int currentPage, int totalItemsCount, RecyclerView view) {
                Intrinsics.checkNotNullParameter(view, "view");
                LikesFragment.loadMore(LikesFragment.this, currentPage, totalItemsCount);
            }
        };
        RecyclerView recyclerView2 = getBinding().likesRecycler;
        EndlessScrollListener endlessScrollListener = this.scrollListener;
        Intrinsics.checkNotNull(endlessScrollListener);
        recyclerView2.addOnScrollListener(endlessScrollListener);
    }

    public static final void loadMore(LikesFragment fragment, int page, int totalItemsCount) {
        fragment.handleLoadMore(page, totalItemsCount);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Logger2.i(this.tag, "onViewCreated");
        LikesFragment fragment = this;
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // are registered again with each new view.
        getViewModel().getLikes().observe(getViewLifecycleOwner(), likes -> onLikesUpdated(fragment, likes));
        getViewModel().getError().observe(getViewLifecycleOwner(), error -> onErrorUpdated(fragment, error));
        // Requests the first page from offset 0 each time a view is created; later pages come from
        // the scroll listener.
        getViewModel().fetchLikes(0, EndlessScrollListener.pageSize());
    }


}
