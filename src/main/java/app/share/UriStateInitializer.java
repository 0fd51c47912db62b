package app.share;

import android.net.Uri;

import androidx.lifecycle.f0_2;

import hf.a_2;

final class UriStateInitializer extends if_.m_2<f0_2<Uri>> implements a_2<f0_2<Uri>> {

    public static final UriStateInitializer INSTANCE = new UriStateInitializer();

    @Override
    public final f0_2<Uri> c() {
        return new f0_2<>(null);
    }

    UriStateInitializer() {
        super(0);
    }
}
