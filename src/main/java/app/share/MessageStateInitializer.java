package app.share;

import androidx.lifecycle.f0_2;

import hf.a_2;

import feedback.Message;

final class MessageStateInitializer extends if_.m_2<f0_2<Message>> implements a_2<f0_2<Message>> {

    public static final MessageStateInitializer INSTANCE = new MessageStateInitializer();

    @Override
    public final f0_2<Message> c() {
        return new f0_2<>();
    }

    MessageStateInitializer() {
        super(0);
    }
}
