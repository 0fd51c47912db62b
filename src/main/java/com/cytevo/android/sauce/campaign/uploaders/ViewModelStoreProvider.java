/*
 * Wraps an activity as a no-argument function that ViewModelLazy calls for the store that holds
 * the view model. It is invoked only on the first read of the lazy value.
 */
package com.cytevo.android.sauce.campaign.uploaders;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// supplies the activity's store for the CampaignUploadersViewModel
public final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
  final ComponentActivity activity;

  @NonNull
  @Override
  public final ViewModelStore invoke() {
    // The activity must be attached when this runs, which holds when the view model is first read
    // from onCreate or later.
    return activity.getViewModelStore();
  }

  public ViewModelStoreProvider(ComponentActivity activity) {
    super(0);
    this.activity = activity;
  }
}
