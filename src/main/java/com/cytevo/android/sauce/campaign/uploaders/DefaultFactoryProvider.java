/*
 * Wraps an activity as a no-argument function that ViewModelLazy calls to get the activity's
 * default factory. The Lambda superclass is given arity 0 to match Function0.
 */
package com.cytevo.android.sauce.campaign.uploaders;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// supplies the activity's default factory for the CampaignUploadersViewModel
public final class DefaultFactoryProvider extends Lambda<ViewModelProvider.Factory>
    implements Function0<ViewModelProvider.Factory> {
  final ComponentActivity activity;

  @NonNull
  @Override
  public final ViewModelProvider.Factory invoke() {
    // Called only when the lazy view model is first read.
    return activity.getDefaultViewModelProviderFactory();
  }

  public DefaultFactoryProvider(ComponentActivity activity) {
    super(0);
    this.activity = activity;
  }
}
