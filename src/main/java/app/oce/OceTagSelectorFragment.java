/*
 * Hosts the tag picker: it fills an OceTagSelectorAdapter from a view model shared with the
 * activity and keeps its own mutable copy of the chosen tags. Updates to the available tags from
 * the view model trigger renderTags, which shows either the list or a placeholder. Taps in the
 * adapter come back through onSelectionChanged, which updates the copy and pushes the selection to
 * the view model. The add-tag menu item builds a one-field form and hands it to the activity,
 * which must implement FormSpec.SubmitListener; TagFormPersister then creates the tag and records
 * it as both available and selected.
 */
package app.oce;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.OceTagSelectorBinding;
import app.form.FormData;
import app.form.FormSpec;
import app.form.OceTagFieldValidator;
import app.form.TextFormField;
import logging.Logger2;

import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import kotlin.Lazy;

import kotlin.collections.CollectionsKt;

import java.util.List;

/** Presents a user interface for selecting and/or creating tags. */
public final class OceTagSelectorFragment extends Fragment implements OceTagSelectorAdapter.SelectionListener {
    public static final FormCompanion Companion = new FormCompanion(null);
    /**
     * Kept mutable so the persister can append new tags. It is seeded from the view model in
     * onCreate and replaced with a fresh copy on each selection change.
     */
    private List<OceTag> selectedTags;
    /**
     * The hosting activity, cast in onAttach; onAddTag passes it the forms this fragment builds.
     */
    private FormSpec.SubmitListener formLauncher;
    private final Lazy viewModel;
    private final String TAG = "OCETagSelectorFragment";
    /**
     * Non-null only between onCreateView and onDestroyView; getBinding fails at any other time.
     */
    private OceTagSelectorBinding binding;

    /** Adds the tag from the tag form to the list of available tags. */
    public final class TagFormPersister implements FormSpec.FormPersister {
        private final Context context;

        public TagFormPersister(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            this.context = context;
        }

        @Override // app.form.FormSpec.FormPersister
        public void persist(FormData data, FormSpec.FormPersister.PersistCallback callback) {
            Intrinsics.checkNotNullParameter(data, "data");
            String tag = OceTagSelectorFragment.this.TAG;
            Logger2.i(tag, "TagFormPersister: persist");
            // Id 10 matches the field built in onAddTag. A missing field, or one that is not a
            // text field, ends in the IllegalStateException below.
            Object findFieldById = data.findFieldById(10);
            TextFormField textFormField = findFieldById instanceof TextFormField ? (TextFormField) findFieldById : null;
            if (textFormField != null) {
                // Mask 2 selects the default lastUsed, so the new tag is stamped with the current
                // time.
                OceTag oceTag = new OceTag(textFormField.getValue(), null, 2, null);
                Logger2.i(OceTagSelectorFragment.this.TAG, "persist: New tag = " + oceTag);
                // Appended to the local copy so the next render marks it selected; because
                // equality includes lastUsed, only a tag equal to this one in the available list
                // will match.
                OceTagSelectorFragment.this.selectedTags.add(oceTag);
                // The recent tag is stored first: the database runs its writes in order, and a
                // stored selection is read back paired with its recent tag, which must exist.
                OceTagSelectorFragment.this.getViewModel().addTag(oceTag);
                OceTagSelectorFragment.this.getViewModel().addSelectedTag(oceTag);
                // The callback is optional; when it is given, it is told the save succeeded.
                if (callback != null) {
                    callback.onComplete(true, null);
                    return;
                }
                return;
            }
            throw new IllegalStateException("Required value was null.".toString());
        }
    }

    public OceTagSelectorFragment() {
        // The view model is shared with the hosting activity.
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(AddToOceViewModel.class), () -> {
            ViewModelStore viewModelStore = requireActivity().getViewModelStore();
            Intrinsics.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
            return viewModelStore;
        }, () -> {
            ViewModelProvider.Factory defaultViewModelProviderFactory = requireActivity().getDefaultViewModelProviderFactory();
            Intrinsics.checkNotNullExpressionValue(defaultViewModelProviderFactory, "requireActivity().defaultViewModelProviderFactory");
            return defaultViewModelProviderFactory;
        });
    }

    private final OceTagSelectorBinding getBinding() {
        OceTagSelectorBinding oceTagSelectorBinding = this.binding;
        // Throws if called while no view exists.
        Intrinsics.checkNotNull(oceTagSelectorBinding);
        return oceTagSelectorBinding;
    }

    private final AddToOceViewModel getViewModel() {
        return (AddToOceViewModel) this.viewModel.getValue();
    }

    private final void onAddTag() {
        String str = this.TAG;
        Logger2.i(str, "onAddTag");
        String string = getString(R.string.enter_new_user_tag);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.enter_new_user_tag)");
        // Id 10 is how the persister finds this field again; the field starts empty.
        TextFormField textFormField = new TextFormField(10, string, "", new OceTagFieldValidator(requireContext()), null, 0, false, null);
        FormData formData = new FormData();
        formData.addField(textFormField);
        String string2 = getString(R.string.add_a_tag_title);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.add_a_tag_title)");
        // The persister is attached here, so submitting the form ends in TagFormPersister.persist.
        FormSpec formSpec = new FormSpec(string2, formData, 0, null, null, null, null, new TagFormPersister(requireContext()), null, 380, null);
        FormSpec.SubmitListener submitListener = this.formLauncher;
        if (submitListener == null) {
            // Reached only if onAttach has not set the launcher; this call throws.
            Intrinsics.throwUninitializedPropertyAccessException("formLauncher");
            submitListener = null;
        }
        submitListener.onSubmit(formSpec);
    }

    private static final void onTagsChanged(OceTagSelectorFragment fragment, List list) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Logger2.i(fragment.TAG, "tags.observe fired: " + OceTag.Companion.tagNames(list));
        Intrinsics.checkNotNullExpressionValue(list, "it");
        fragment.renderTags(list);
    }

    /**
     * Only logs; the local selectedTags copy is not refreshed from here.
     */
    private static final void onSelectedTagsChanged(OceTagSelectorFragment fragment, List list) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Logger2.i(fragment.TAG, "selectedTags.observe fired: " + OceTag.Companion.tagNames(list));
    }

    private final void renderTags(List<OceTag> tags) {
        Logger2.i(this.TAG, "onListDataChanged");
        // A null or empty list shows the placeholder and hides the list.
        if (tags != null && !tags.isEmpty()) {
            getBinding().oceTagsEmptyPlaceholder.setVisibility(View.INVISIBLE);
            getBinding().oceTagsRecyclerview.setVisibility(View.VISIBLE);
            RecyclerView.Adapter adapter = getBinding().oceTagsRecyclerview.getAdapter();
            OceTagSelectorAdapter oceTagSelectorAdapter = adapter instanceof OceTagSelectorAdapter ? (OceTagSelectorAdapter) adapter : null;
            if (oceTagSelectorAdapter != null) {
                // The adapter gets the view model's current value rather than the tags argument,
                // plus the local selection, and then sorts and matches them itself.
                oceTagSelectorAdapter.setListData(getViewModel().getAvailableTags().getValue(), this.selectedTags);
                return;
            }
            return;
        }
        getBinding().oceTagsEmptyPlaceholder.setVisibility(View.VISIBLE);
        getBinding().oceTagsRecyclerview.setVisibility(View.INVISIBLE);
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Logger2.i(this.TAG, "onAttach");
        super.onAttach(context);
        try {
            // The activity must implement FormSpec.SubmitListener; otherwise the cast fails and is
            // rethrown with the context named in the message.
            this.formLauncher = (FormSpec.SubmitListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement SettingsFragment.FormSelectedListener");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        Logger2.i(this.TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected get called.
        setHasOptionsMenu(true);
        // Both observers follow the fragment's lifecycle, so they deliver only while it is started
        // and are removed when it is destroyed.
        getViewModel().getAvailableTags().observe(this, list -> onTagsChanged(this, list));
        getViewModel().getSelectedTags().observe(this, list -> onSelectedTagsChanged(this, list));
        List<OceTag> current = getViewModel().getSelectedTags().getValue();
        if (current == null) {
            current = CollectionsKt.emptyList();
        }
        // Copied into a mutable list so later additions leave the view model's value alone; a
        // missing value starts with an empty selection.
        this.selectedTags = CollectionsKt.toMutableList(current);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        inflater.inflate(R.menu.oce_tags_menu, menu);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Logger2.i(this.TAG, "onCreateView");
        this.binding = OceTagSelectorBinding.inflate(inflater, container, false);
        LinearLayout root = getBinding().getRootLayout();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        RecyclerView recyclerView = getBinding().oceTagsRecyclerview;
        // The fragment itself is the adapter's selection listener.
        recyclerView.setAdapter(new OceTagSelectorAdapter(this));
        // 1 is the vertical orientation of DividerItemDecoration, which draws a line between rows.
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(recyclerView.getContext(), 1));
        getBinding().oceTagsDescription.setText(R.string.oce_usertags_description);
        getBinding().oceTagsEmptyPlaceholder.setText(R.string.oce_no_tags_placeholder);
        return root;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the old view is not held after it is destroyed.
        this.binding = null;
    }

    @Override // androidx.fragment.app.Fragment
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        String str = this.TAG;
        Logger2.i(str, "onOptionsItemSelected: " + item);
        // Only the add-tag item is handled here; every other item goes to the base class.
        if (item.getItemId() == R.id.add_new_tag) {
            onAddTag();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        Logger2.i(this.TAG, "onResume");
        super.onResume();
        requireActivity().setTitle(R.string.oce_userTags_title);
    }

    @Override // app.oce.OceTagSelectorAdapter.SelectionListener
    public void onSelectionChanged(List<OceTag> selectedItems) {
        Intrinsics.checkNotNullParameter(selectedItems, "selectedItems");
        String str = this.TAG;
        Logger2.i(str, "onSelectionChanged: " + selectedItems.size() + " items selected");
        // A new mutable copy, so later additions by the persister change neither the adapter's
        // list nor the view model's value.
        this.selectedTags = CollectionsKt.toMutableList(selectedItems);
        getViewModel().setSelectedTags(selectedItems);
    }

    public static final class FormCompanion {
        private FormCompanion() {
        }

        public final OceTagSelectorFragment newInstance() {
            // Takes no arguments; all state comes from the shared view model.
            return new OceTagSelectorFragment();
        }

        public FormCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
