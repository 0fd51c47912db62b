/*
 * Zero-argument function singleton that creates a LiveData holding null; ShowcaseViewModel uses it
 * lazily for the share link, which stays null until a share succeeds.
 */
package app.share;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;

final class UriStateInitializer extends kotlin.jvm.internal.Lambda<MutableLiveData<Uri>> implements Function0<MutableLiveData<Uri>> {

    public static final UriStateInitializer INSTANCE = new UriStateInitializer();

    @Override
    public final MutableLiveData<Uri> invoke() {
        return new MutableLiveData<>(null);
    }

    UriStateInitializer() {
        super(0);
    }
}
