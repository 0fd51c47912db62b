package app.comments;

import qf.h_2;

/**
 * Maps each match from extractTags to the text it matched.
 */
final class TagValueExtractor extends if_.m_2<String> implements hf.l_2<h_2, String> {
    public static final TagValueExtractor INSTANCE = new TagValueExtractor();

    TagValueExtractor() {
        super(1);
    }

    @Override
    public final String b(h_2 it) {
        if_.l_2.f(it, "it");
        return it.getValue();
    }
}
