/*
 * Creates the selected-videos ViewModel for one campaign, choosing the implementation from the
 * PersistenceMode given at construction. create accepts any requested class to which
 * SelectedVideosViewModel2 can be assigned. It then builds the persistent or the transient
 * subclass with the stored context and campaign id. FactoryCompanion.modeFor turns a boolean flag
 * into the mode to pass in.
 */
package app.selectedvideos;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import logging.Logger2;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SelectedVideosViewModelFactory implements ViewModelProvider.Factory {
    public static final FactoryCompanion companion = new FactoryCompanion(null);
    private final Context applicationContext;
    private final String campaignId;
    /**
     * The mode is fixed for the factory's lifetime, so every ViewModel it creates uses the same
     * mode.
     */
    private final PersistenceMode persistence;
    private final String logTag;

    public SelectedVideosViewModelFactory(Context applicationContext, String campaignId, PersistenceMode persistence) {
        Intrinsics.checkNotNullParameter(applicationContext, "applicationContext");
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        Intrinsics.checkNotNullParameter(persistence, "persistence");
        this.applicationContext = applicationContext;
        this.campaignId = campaignId;
        this.persistence = persistence;
        logTag = "SelectedVideosViewModelFactory";
        Logger2.log(logTag, "init");
    }

    /**
     * Creates a new instance of the given ViewModel class.
     *
     * @param modelClass a {@code Class} whose instance is requested
     * @return a newly created ViewModel
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        SelectedVideosViewModel2 viewModel;
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Logger2.log(logTag, "create: persistence=" + persistence);

        // The test runs from the requested class toward the base class. Asking for
        // SelectedVideosViewModel2 or ViewModel passes, while asking for
        // TransientSelectedVideosViewModel fails and throws below, even when the mode is
        // TRANSIENT.
        if (modelClass.isAssignableFrom(SelectedVideosViewModel2.class)) {
            switch (persistence) {
                case PERSISTENT:
                    viewModel = new SelectedVideosPersistentViewModel(this.applicationContext, this.campaignId);
                    break;
                case TRANSIENT:
                    viewModel = new TransientSelectedVideosViewModel(this.applicationContext, this.campaignId);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            // The cast is unchecked; it holds because every accepted class is a supertype of
            // either subclass built here.
            return (T) viewModel;
        }

        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass);
    }

    /**
     * The different modes of persistence for selected videos.
     **/
    public enum PersistenceMode {
        PERSISTENT,
        TRANSIENT
    }

    public static final class FactoryCompanion {
        private FactoryCompanion() {
        }

        public final PersistenceMode modeFor(boolean isTransient) {
            // true gives TRANSIENT and false gives PERSISTENT.
            return isTransient ? PersistenceMode.TRANSIENT : PersistenceMode.PERSISTENT;
        }

        public FactoryCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
