/*
 * Finds, adds, removes and links hashtags in text. Membership, adding and removing match a given
 * tag only as a whole token, with a non-word character or the edge of the text on both sides, and
 * they reject tags that do not start with '#'. Linking and the any-tag test instead scan for '#'
 * followed by letters, digits, underscores or hyphens, with no boundary check. Linking covers each
 * such match with a clickable span. The class is a singleton reached through instance.
 */
package app.comments;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.campaign.tags.ClickableTagSpan;

import java.util.List;

import kotlin.ranges.IntProgression;

import kotlin.sequences.SequencesKt;

import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;

import app.permission.CharFilter;

public final class TagUtils {

    public final static class TagCharMatcher extends CharFilter {
        @Override
        public boolean isAllowedChar(char c) {
            // Returns true only for letters, digits and '#'.
            return Character.isLetterOrDigit(c) || c == '#';
        }
    }

    public static final TagUtils instance = new TagUtils();


    private  TagUtils() {} // Singleton

    private final Regex buildTagRegex(String tag) {
        String escaped_tag = Regex.Companion.escape(tag);
        // The tag is escaped so that characters such as '+' match literally. For tag #cat, the
        // text 'go #cat!' matches, while '#cats' and 'a#cat' do not, because a word character
        // follows or precedes the tag.
        return new Regex("(?<=(\\W|^))" + escaped_tag + "(?=(\\W|$))");
    }



    public final String appendTag(String title, String tag) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(tag, "tag");
        if (kotlin.text.StringsKt.startsWith(tag, "#", false)) {
            // Appending is idempotent: a title that already holds the tag comes back unchanged.
            // Otherwise 'trip' becomes 'trip #cat', and an empty title gives just '#cat' after
            // trimming.
            return containsTag(title, tag)
                    ? title
                    : kotlin.text.StringsKt.trim(title + " " + tag).toString();
        }
        throw new IllegalArgumentException("Tags must begin with '#'".toString());
    }

    public final boolean hasAnyTag(String text) {
        Intrinsics.checkNotNullParameter(text, "text");

        // Unlike containsTag, this test needs no boundary, so 'a#b' counts as tagged.
        return new Regex("#([a-zA-Z0-9_-]+)").find(text, 0) !=
                null;
    }




    public final CharSequence linkifyTags(Context context, String text, String campaignId, List<Permission> permissions) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        Intrinsics.checkNotNullParameter(permissions, "permissions");

        SpannableStringBuilder spannableText = new SpannableStringBuilder(text);

        for (MatchResult match = new Regex("#([a-zA-Z0-9_-]+)").find(text, 0); match != null; match = match.next()) {
            String tag = match.getValue();
            IntProgression range = match.getRange();

            // getRange is inclusive while setSpan takes an exclusive end, hence getLast() + 1; for
            // '#ab' at index 0 the span covers 0 to 3.
            spannableText.setSpan(new ClickableTagSpan(context, tag, campaignId, permissions), range.getFirst(), range.getLast() + 1, 0);
        }
        return spannableText;
    }


    public final CharSequence linkifyTagsDefault(Context context, String text) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(text, "text");

        SpannableStringBuilder spannableText = new SpannableStringBuilder(text);

        for (MatchResult match = new Regex("#([a-zA-Z0-9_-]+)").find(text, 0); match != null; match = match.next()) {
            String tag = match.getValue();
            IntProgression range = match.getRange();

            spannableText.setSpan(new com.cytevo.android.sauce.tags.ClickableTagSpan(context, tag), range.getFirst(), range.getLast() + 1, 0);
        }
        return spannableText;
    }


    public final String removeTag(String title, String tag) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(tag, "tag");
        if (kotlin.text.StringsKt.startsWith(tag, "#", false)) {
            // Removes every whole-token occurrence, then collapses runs of whitespace and trims:
            // 'a #x b' becomes 'a  b' and then 'a b'.
            String textWithoutTag = buildTagRegex(tag).replace(title, "");

            return kotlin.text.StringsKt.trim(new Regex("\\s+").replace(textWithoutTag, " ")).toString();
        }
        throw new IllegalArgumentException("Tags must begin with '#'".toString());
    }



    public final boolean containsTag(String title, String tag) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(tag, "tag");
        if (!kotlin.text.StringsKt.startsWith(tag, "#", false)) {
            throw new IllegalArgumentException("Tags must begin with '#'".toString());
        }

        return buildTagRegex(tag).containsMatchIn(title);
    }


    public final List<String> extractTags(String title) {
        Intrinsics.checkNotNullParameter(title, "title");

        // The lookbehind and lookahead only accept a tag at the start or end of the text
        // or next to a non-word character.
        String tagRegex = "(?<=(\\W|^))#\\w+(?=(\\W|$))";

        // \w stops at a hyphen, so '#a-b' yields '#a', while '#a_b' is kept whole; results come
        // back in the order they are found.
        return SequencesKt.toList(SequencesKt.map(new Regex(tagRegex).findAll(title,
                0), TagValueExtractor.INSTANCE));
    }

}
