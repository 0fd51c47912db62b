package app.share;

import androidx.lifecycle.f0_2;

import hf.a_2;

final class BooleanStateInitializer extends if_.m_2<f0_2<Boolean>> implements a_2<f0_2<Boolean>> {

    public static final BooleanStateInitializer INSTANCE = new BooleanStateInitializer();

    @Override
    public final f0_2<Boolean> c() {
        return new f0_2<>(false);
    }

    BooleanStateInitializer() {
        super(0);
    }
}
