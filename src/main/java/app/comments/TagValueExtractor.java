/*
 * Shared function object that maps a regex match to its matched text; extractTags uses it to turn
 * matches into tag strings.
 */
package app.comments;

import kotlin.text.MatchResult;
import kotlin.jvm.internal.Intrinsics;

final class TagValueExtractor extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function1<MatchResult, String> {
    public static final TagValueExtractor INSTANCE = new TagValueExtractor();

    TagValueExtractor() {
        super(1);
    }

    @Override
    public final String invoke(MatchResult it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getValue();
    }
}
