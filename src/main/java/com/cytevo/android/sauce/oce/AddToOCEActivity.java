/*
 * Hosts the screen for adding a set of media items to OCE. It requires a list of media identifiers
 * in the launching intent, hands them to AddToOceViewModel and shows AddToOceFragment. Busy flags
 * from that view model and from OceConnectionViewModel are merged into one LiveData, which drives
 * the progress bar through setBusy. The fragment calls back through the listener interfaces to
 * open a form dialog, present a message or finish the activity. Both view models are created
 * lazily in this activity's store and are first read in onCreate.
 */
package com.cytevo.android.sauce.oce;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import com.cytevo.android.sauce.R;
import analytics2.Analytics;
import app.form.FormDialogFragment;
import app.form.FormSpec;
import app.oce.AddToOceFragment;
import app.oce.AddToOceViewModel;
import app.permission.AnyTrueLiveData;
import app.permission.BusyView;
import feedback.InfoPresenter;
import feedback.Message2;
import settings.OceConnectionViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import logging.Logger2;

import kotlin.collections.CollectionsKt;

public final class AddToOCEActivity extends AppCompatActivity implements
        FormSpec.SubmitListener,
        AddToOceFragment.FinishedListener,
        BusyView {
    public static final class Companion {
        private Companion() {}
    }
    public static final Companion companion = new Companion();

    private final String logTag = "AddToOCEActivity";

    /**
     * Created on the first getValue, in this activity's ViewModelStore with the default factory,
     * so the same instance comes back after a configuration change; reading it before the activity
     * is attached to its Application would fail.
     */
    private final Lazy<AddToOceViewModel> mediaViewModel = new ViewModelLazy<>(
            Reflection.getOrCreateKotlinClass(AddToOceViewModel.class),
            new ViewModelStoreProvider(),
            new ViewModelFactoryProvider()
    );
    /**
     * Built the same way as mediaViewModel, from the same store and default factory.
     */
    private final Lazy<OceConnectionViewModel> oceViewModel = new ViewModelLazy<>(
            Reflection.getOrCreateKotlinClass(OceConnectionViewModel.class),
            new ComponentStoreProvider(),
            new ComponentFactoryProvider()
    );

    /**
     * Holds the last value passed to setBusy and is returned by isBusy.
     */
    private boolean busy = false;

    // [ Lifecycle ]

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.info(logTag, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment_collapsing);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CollapsingToolbarLayout ctl = findViewById(R.id.toolbar_layout);
        ctl.setTitle(getTitle());
        ActionBar ab = getSupportActionBar();
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);


        // Missing extras and a missing MEDIA_IDS list both end in IllegalStateException, so
        // callers must always put that list in the intent.
        boolean hasIds = false;
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            ArrayList mediaIdentifiers =
                    extras.getParcelableArrayList("MEDIA_IDS");
            hasIds = mediaIdentifiers != null;

            if (hasIds) {
                getMediaViewModel().setMediaIdentifiers(mediaIdentifiers);
            }
        }

        if (!hasIds) {
            throw new IllegalStateException("No MEDIA_IDS found in extras");
        }

        // Observed with this activity as lifecycle owner, so values reach setBusy only while the
        // activity is started, and the observer is removed when it is destroyed.
        getBusyState().observe(
                this,
                busy -> {
                    setBusy(busy);
                }
        );


        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            AddToOceFragment fragment = AddToOceFragment.Companion.create();

            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_single_fragment_content, fragment)
                .commit();
        }
    }

    @Override
    protected void onStart() {
        Logger2.info(logTag, "onStart");

        super.onStart();

        // Logs an OCE-assets-pushed event under the player category on each start, with a null
        // label.
        Analytics.Companion.getInstance(this).trackWithLabel(
                getString(R.string.ga_category_player),
                getString(R.string.ga_activity_oce_assets_pushed),
                null
        );
    }

    // [ Navigation ]

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean result;

        switch(item.getItemId()) {
        case android.R.id.home:
            closeScreen();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    private void closeScreen() {
        Logger2.info(logTag, "close");

        // Pops a pushed fragment first; the up button closes the activity only when the back stack
        // is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    // [ FormSpec.SubmitListener ]

    @Override
    public void onSubmit(final FormSpec forms) {
        Logger2.info(logTag, "showForm: " + forms);

        // Each submitted form spec opens as a FormDialogFragment tagged Form in this activity's
        // fragment manager.
        final DialogFragment fragment =
                FormDialogFragment.factory.newInstance(forms);
        fragment.show(getSupportFragmentManager(), "Form");
    }

    @Override
    public void attach(@NotNull final Message2 message) {
        // Shows the message against this activity and leaves the presenter's other options at
        // their defaults.
        InfoPresenter.presentMessageForActivity$default(this, message, null, 4, null);
    }

    // [ AddToOceFragment.FinishedListener ]

    @Override
    public void onFinished() {
        Logger2.info(logTag, "onAddToOCESuccess");

        // Closes the screen once the fragment reports it is finished.
        finish();
    }

    // [ BusyView ]

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void setBusy(boolean isBusy) {
        this.busy = isBusy;

        Logger2.info(logTag, "isBusy: " + isBusy);

        // The progress bar is looked up on every call and is skipped if the layout has none.
        ProgressBar pb = findViewById(R.id.activity_single_fragment_progress);

        if (pb != null) {
            pb.setVisibility(isBusy ? View.VISIBLE : View.GONE);
        }
    }

    // [ View model ]

    private OceConnectionViewModel getOceViewModel() {
        return oceViewModel.getValue();
    }

    private AddToOceViewModel getMediaViewModel() {
        return mediaViewModel.getValue();
    }

    /**
     * Supplies the default factory to mediaViewModel's lazy; it is invoked only when that view
     * model is first created.
     */
    private final class ViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory>
    implements Function0<ViewModelProvider.Factory> {
        ViewModelFactoryProvider() {
            super(0);
        }

        @NotNull
        @Override
        public ViewModelProvider.Factory invoke() {
            ViewModelProvider.Factory f = getDefaultViewModelProviderFactory();
            return f;
        }
    }

    /**
     * Supplies this activity's ViewModelStore to mediaViewModel's lazy, so the view model is
     * scoped to this activity.
     */
    private final class ViewModelStoreProvider extends Lambda<ViewModelStore>
    implements Function0<ViewModelStore> {
        ViewModelStoreProvider() {
            super(0);
        }

        @NotNull
        @Override
        public ViewModelStore invoke() {
            ViewModelStore s = getViewModelStore();
            return s;
        }
    }

    /**
     * Supplies the default factory to oceViewModel's lazy.
     */
    private final class ComponentFactoryProvider extends Lambda<ViewModelProvider.Factory>
            implements Function0<ViewModelProvider.Factory> {
        ComponentFactoryProvider() {
            super(0);
        }

        @NotNull
        @Override
        public ViewModelProvider.Factory invoke() {
            ViewModelProvider.Factory f = getDefaultViewModelProviderFactory();
            return f;
        }
    }

    /**
     * Supplies this activity's ViewModelStore to oceViewModel's lazy.
     */
    private final class ComponentStoreProvider extends Lambda<ViewModelStore>
            implements Function0<ViewModelStore> {
        ComponentStoreProvider() {
            super(0);
        }

        @NotNull
        @Override
        public ViewModelStore invoke() {
            ViewModelStore s = getViewModelStore();
            return s;
        }
    }

    /**
     * Built on the first getBusyState call; that call reads both view models, which creates them
     * if they do not exist yet.
     */
    private final Lazy<LiveData<Boolean>> busyState = LazyKt.lazy(
            new BusyLiveDataProvider());

    public final LiveData<Boolean> getBusyState() {
        return busyState.getValue();
    }

    /**
     * Static accessors through which BusyLiveDataProvider reaches the private view-model getters.
     */
    private static final OceConnectionViewModel oceViewModelOf(final AddToOCEActivity $this) {
        return $this.getOceViewModel();
    }

    private static final AddToOceViewModel mediaViewModelOf(final AddToOCEActivity $this) {
        return $this.getMediaViewModel();
    }

    private final class BusyLiveDataProvider
    extends Lambda<LiveData<Boolean>>
    implements Function0<LiveData<Boolean>> {
        BusyLiveDataProvider() {
            super(0);
        }

        @Override
        public final LiveData<Boolean> invoke() {
            // Passes the media loading flag and the connection busy flag to
            // AnyTrueLiveData.anyTrue; the onCreate observer forwards the merged result to
            // setBusy.
            return AnyTrueLiveData.INSTANCE.anyTrue(
                    CollectionsKt.listOf((LiveData<Boolean>[]) new LiveData[]{
                            mediaViewModelOf(AddToOCEActivity.this).getLoading(),
                            oceViewModelOf(AddToOCEActivity.this).getBusy()
                    }));
        }
    }
}
