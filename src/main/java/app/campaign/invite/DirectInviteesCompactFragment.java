/*
 * Shows up to twenty candidate invitees in a horizontal strip, marks the ones already in the
 * selected set, and sends an invite request when one is tapped. The InviteViewModel belongs to the
 * parent fragment, so this fragment must be hosted inside another fragment, and any sibling under
 * the same parent sees the same lists and selection. onViewCreated subscribes to three view model
 * streams (all users, selected users, loading flag) and starts a fetch. Each update is pushed into
 * the adapter and sets which of the content, empty placeholder, progress and see-all button are
 * visible. Item taps return through onInviteeSelected to the view model, while the see-all button
 * only notifies an outside ReloadListener.
 */
package app.campaign.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.FragmentInviteeCompactListBinding;

import app.recyclerview.decoration.StartSpacingItemDecoration;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import logging.Logger2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.permission.Busyable;
import app.permission.DimensionConverter;

/**
 * Display available invitees in a compact layout with preselected invitees
 */
public final class DirectInviteesCompactFragment extends Fragment implements InviteeCompactRecyclerViewAdapter.InviteeSelectionListener {
    /**
     * Shared factory used to create instances; newInstance takes no arguments, so the fragment
     * carries no arguments bundle.
     */
    public static final FragmentFactory Companion = new FragmentFactory(null);
    private final String logTag = "DirectInviteesCompactFragment";
    /**
     * Kotlin Lazy that builds the view model on the first getValue, using the parent fragment's
     * store, and returns that same instance on every later call.
     */
    private final Lazy viewModel$delegate;
    /**
     * Set only between onCreateView and onDestroyView; null outside that span.
     */
    private FragmentInviteeCompactListBinding _binding;
    private ReloadListener listener;

    public DirectInviteesCompactFragment() {
        // One producer feeds both the store supplier and the factory supplier, so both resolve
        // against the same parent fragment.
        final ParentOwnerProducer ownerProducer = new ParentOwnerProducer();
        this.viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(
                this,
                Reflection.getOrCreateKotlinClass(InviteViewModel.class),
                new OwnerViewModelStoreProvider(ownerProducer),
                new DefaultViewModelFactoryProvider(ownerProducer, this)
        );
    }

    /**
     * Throws NullPointerException if called before onCreateView or after onDestroyView, so only
     * view-lifecycle callbacks may use it.
     */
    private @NotNull FragmentInviteeCompactListBinding getBinding() {
        return Objects.requireNonNull(_binding);
    }

    private @NotNull InviteViewModel getViewModel() {
        return (InviteViewModel) viewModel$delegate.getValue();
    }

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.i(logTag, "onCreate");
    }

    @Override
    @NotNull
    public View onCreateView(final @NotNull LayoutInflater inflater,
                             final @Nullable ViewGroup container,
                             final @Nullable Bundle savedInstanceState) {
        Logger2.i(logTag, "onCreateView");
        this._binding = FragmentInviteeCompactListBinding.inflate(inflater,
                container, false);

        final LinearLayout rootView = this.getBinding().getRoot();

        getBinding().inviteeCompactRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false));
        // The adapter starts with no data; the real lists arrive through setAllUsers and
        // setInvitees once the observers fire, and this fragment acts as the selection listener.
        getBinding().inviteeCompactRecycler.setAdapter(
                new InviteeCompactRecyclerViewAdapter(CollectionsKt.emptyList(), SetsKt.emptySet(),
                        this));
        // 4 dp is converted to pixels for the current screen density and used as the start spacing
        // of each item.
        getBinding().inviteeCompactRecycler.addItemDecoration(
                new StartSpacingItemDecoration(DimensionConverter.INSTANCE.dpToPx(requireContext(), 4)));

        getBinding().seeAllButton.setOnClickListener(v -> onReloadClick(this, v));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.i(logTag, "onDestroyView");
        // Clearing the binding releases the view hierarchy while the fragment object may live on,
        // for example in the back stack.
        this._binding = null;
    }

    @Override
    public void onViewCreated(final @NotNull View view, final @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.i(logTag, "onViewCreated");
        // Observers are tied to the view lifecycle owner, so they are removed when the view is
        // destroyed and re-added on the next onViewCreated, and they never write to a null
        // binding.
        getViewModel().getAllUsers().observe(getViewLifecycleOwner(),
                users -> onAllUsersObserved(this, users));
        getViewModel().getSelectedUsers().observe(getViewLifecycleOwner(),
                users -> onInviteesObserved(this, users));
        getViewModel().getUsersLoading().observe(getViewLifecycleOwner(),
                busy -> onBusyObserved(this, busy));

        // The content stays hidden until the first user list arrives; onAllUsersChanged makes it
        // visible.
        getBinding().inviteeContent.setVisibility(View.INVISIBLE);
        // In this Kotlin default-argument call, mask 6 selects the defaults for the second and
        // third parameters, so only the first argument, 0, is passed explicitly.
        InviteViewModel.fetchAllUsers$default(this.getViewModel(), 0, 0, null, 6, null);
    }

    /**
     * Nullable; with no listener set, see-all taps have no effect.
     */
    public void setListener(final @Nullable ReloadListener listener) {
        this.listener = listener;
    }

    /**
     * Example: 35 users give 20 items, a visible recycler and a visible see-all button; 0 users
     * give the placeholder, a gone recycler and a hidden button; exactly 20 users also show the
     * button.
     */
    private void onAllUsersChanged(final @NotNull List<Invitee> users) {
        Logger2.i(logTag, "onAllUsersChanged: count=" + users.size());

        getBinding().inviteeContent.setVisibility(View.VISIBLE);
        final RecyclerView.Adapter recyclerAdapter = getBinding().inviteeCompactRecycler.getAdapter();
        if (recyclerAdapter instanceof InviteeCompactRecyclerViewAdapter) {
            ((InviteeCompactRecyclerViewAdapter) recyclerAdapter).setAllUsers(
                    CollectionsKt.take(users, 20));
        }

        final boolean noUsers = users.isEmpty();
        getBinding().inviteeEmptyPlaceholder.setVisibility(noUsers ? View.VISIBLE : View.GONE);
        getBinding().inviteeCompactRecycler.setVisibility(noUsers ? View.GONE : View.VISIBLE);

        final boolean hasMoreUsers = users.size() >= 20;
        // INVISIBLE rather than GONE keeps the button's space reserved, so the layout does not
        // shift when it toggles.
        getBinding().seeAllButton.setVisibility(hasMoreUsers ? View.VISIBLE :
                View.INVISIBLE);
    }

    private void onBusyChanged(final boolean busy) {
        Logger2.i(logTag, "onBusyAllUsersChanged: busy=" + busy);
        getBinding().inviteeProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    /**
     * Replacing the set makes the adapter rebind every row and recompute its invited mark.
     */
    private void onInviteesChanged(final @NotNull Set<Invitee> invitees) {
        Logger2.i(logTag,
                "onInviteesChanged: count=" + invitees.size() + " ");
        final RecyclerView.Adapter recyclerAdapter = getBinding().inviteeCompactRecycler.getAdapter();
        if (recyclerAdapter instanceof InviteeCompactRecyclerViewAdapter) {
            ((InviteeCompactRecyclerViewAdapter) recyclerAdapter).setInvitees(invitees);
        }
    }

    @Override
    public void onInviteeSelected(final @NotNull Invitee item, final @Nullable Busyable busyable) {
        Logger2.i(logTag, "onSelected: item=" + item);

        // set list item busy
        //noinspection NullableProblems
        if (null != busyable) busyable.setBusy(true);

        // request invite over view model
        this.getViewModel().requestInvite(item, (user, requested) -> {
            // set list item idle
            //noinspection NullableProblems
            if (null != busyable) busyable.setBusy(false);
        });

    }

    /**
     * These static bridges are called by the lambdas registered in onViewCreated and onCreateView,
     * and each forwards to the matching instance handler.
     */
    private static void onAllUsersObserved(final @NotNull DirectInviteesCompactFragment this$0,
                                           final @NotNull List<Invitee> users) {
        this$0.onAllUsersChanged(users);
    }

    private static void onInviteesObserved(final @NotNull DirectInviteesCompactFragment this$0,
                                           final @NotNull Set<Invitee> users) {
        this$0.onInviteesChanged(users);
    }

    private static void onBusyObserved(final @NotNull DirectInviteesCompactFragment this$0,
                                       final @NotNull Boolean busy) {
        this$0.onBusyChanged(busy);
    }

    /**
     * Reload is left entirely to the listener; this fragment never refetches in response to the
     * button.
     */
    private static void onReloadClick(final @NotNull DirectInviteesCompactFragment this$0,
                                      final @NotNull View view) {
        //noinspection NullableProblems
        if (null != this$0.listener) this$0.listener.onReload();
    }

    /**
     * Implemented by the host so it can react to the see-all button.
     */
    public interface ReloadListener {
        void onReload();
    }

    /*
     * Creates new instances of DirectInviteesCompactFragment.
     */
    public static final class FragmentFactory {
        private FragmentFactory() {
        }

        public @NotNull DirectInviteesCompactFragment newInstance() {
            return new DirectInviteesCompactFragment();
        }

        /**
         * Public constructor used to build Companion; the marker argument is ignored and the
         * caller passes null.
         */
        public FragmentFactory(final DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Uses the parent's default factory when the parent provides one, and otherwise falls back to
     * this fragment's own default factory.
     */
    private static final class DefaultViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
        final Function0 ownerProducer;

        final Fragment fragment;

        public DefaultViewModelFactoryProvider(final Function0 ownerProducer, final Fragment fragment) {
            super(0);
            this.ownerProducer = ownerProducer;
            this.fragment = fragment;
        }

        @Override
        public final ViewModelProvider.Factory invoke() {
            final Object owner = this.ownerProducer.invoke();
            HasDefaultViewModelProviderFactory factoryOwner;
            if (owner instanceof HasDefaultViewModelProviderFactory) {
                factoryOwner = (HasDefaultViewModelProviderFactory) owner;
            } else {
                factoryOwner = null;
            }
            ViewModelProvider.Factory factory;
            if (factoryOwner != null) {
                factory = factoryOwner.getDefaultViewModelProviderFactory();
            } else {
                factory = null;
            }
            if (factory == null) {
                factory = this.fragment.getDefaultViewModelProviderFactory();
            }

            return factory;
        }
    }

    /**
     * Returns the parent fragment's ViewModelStore; the cast holds because ParentOwnerProducer
     * returns a Fragment.
     */
    private static final class OwnerViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        final Function0 ownerProducer;

        public OwnerViewModelStoreProvider(final Function0 ownerProducer) {
            super(0);
            this.ownerProducer = ownerProducer;
        }

        @Override
        public final ViewModelStore invoke() {
            final ViewModelStore viewModelStore = ((ViewModelStoreOwner) ownerProducer.invoke()).getViewModelStore();
            return viewModelStore;
        }
    }

    /**
     * Inner, not static, so it can reach the enclosing fragment. requireParentFragment throws
     * IllegalStateException when no parent fragment hosts this one.
     */
    private class ParentOwnerProducer extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
        public ParentOwnerProducer() {
            super(0);
        }

        @Override
        public ViewModelStoreOwner invoke() {
            Fragment parentFragment = DirectInviteesCompactFragment.this.requireParentFragment();
            return parentFragment;
        }
    }
}
