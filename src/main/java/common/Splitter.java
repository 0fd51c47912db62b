/*
 * Splits a character sequence at single characters matched by a Guava CharMatcher and returns an
 * unmodifiable list of pieces. The factory builds a Strategy whose iterator is a SplitterIterator
 * subclass supplying separatorStart and separatorEnd. computeNext uses these to walk the sequence
 * one piece at a time and also handles trimming, omitting empty strings and a piece limit. The
 * only reachable construction uses the defaults: no trimming, empty strings kept and no limit.
 */
package common;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class Splitter {
    private final Strategy strategy;
    private final boolean omitEmptyStrings;
    private final CharMatcher trimmer;
    /**
     * Maximum number of pieces; once it is reached, the last piece takes the rest of the input.
     */
    private final int limit;

    private Splitter(Strategy strategy) {
        this(strategy, false, CharMatcher.none(), Integer.MAX_VALUE);
    }

    public static Splitter onChar(char separator) {
        return on(CharMatcher.is(separator));
    }

    public static Splitter on(final CharMatcher separatorMatcher) {
        Preconditions.checkNotNull(separatorMatcher);

        return new Splitter(new Strategy() {
            @Override
            public SplitterIterator iterator(Splitter splitter, final CharSequence sequence) {
                return new SplitterIterator(splitter, sequence) {
                    @Override
                    int separatorStart(int start) {
                        return separatorMatcher.indexIn(sequence, start);
                    }

                    @Override
                    int separatorEnd(int separatorPosition) {
                        // Each separator is exactly one character wide, so the next search starts
                        // just after it.
                        return separatorPosition + 1;
                    }
                };
            }
        });
    }

    private Iterator<String> splitIterator(CharSequence sequence) {
        return strategy.iterator(this, sequence);
    }

    /**
     * Drains the iterator fully. A null sequence fails at checkNotNull before any splitting.
     */
    public List<String> splitToList(CharSequence sequence) {
        Preconditions.checkNotNull(sequence);

        Iterator<String> iterator = splitIterator(sequence);
        List<String> result = new ArrayList<String>();

        while (iterator.hasNext()) {
            result.add(iterator.next());
        }

        return Collections.unmodifiableList(result);
    }

    private Splitter(Strategy strategy, boolean omitEmptyStrings, CharMatcher trimmer, int limit) {
        this.strategy = strategy;
        this.omitEmptyStrings = omitEmptyStrings;
        this.trimmer = trimmer;
        this.limit = limit;
    }

    private interface Strategy {
        Iterator<String> iterator(Splitter splitter, CharSequence toSplit);
    }

    private static abstract class SplitterIterator extends AbstractIterator<String> {
        final CharMatcher trimmer;
        final boolean omitEmptyStrings;
        final CharSequence sequence;

        /**
         * Position where the next separator search starts, or -1 once the input is used up.
         */
        int offset = 0;
        /**
         * A per-iterator copy that counts down with each returned piece, so every split starts
         * from the splitter's own limit.
         */
        int limit;

        protected SplitterIterator(Splitter splitter, CharSequence sequence) {
            this.trimmer = splitter.trimmer;
            this.omitEmptyStrings = splitter.omitEmptyStrings;
            this.limit = splitter.limit;
            this.sequence = sequence;
        }

        @Override
        protected String computeNext() {

            // Start of the current piece. offset moves past each separator, while nextStart
            // changes only when an empty piece is skipped.
            int nextStart = offset;

            while (offset != -1) {
                int start = nextStart;
                int end;

                int separatorPosition = separatorStart(offset);
                if (separatorPosition == -1) {
                    end = sequence.length();
                    offset = -1;
                } else {
                    end = separatorPosition;
                    offset = separatorEnd(separatorPosition);
                }
                // Guards a separator match of zero width, which would otherwise find the same
                // position again and again. The one-character separator here always moves offset
                // past nextStart.
                if (offset == nextStart) {

                    offset++;
                    if (offset >= sequence.length()) {
                        offset = -1;
                    }
                    continue;
                }

                // Trims both ends with the trimmer. With the default CharMatcher.none() nothing is
                // removed.
                while (start < end && trimmer.matches(sequence.charAt(start))) {
                    start++;
                }
                while (end > start && trimmer.matches(sequence.charAt(end - 1))) {
                    end--;
                }

                // Skipping an empty piece moves nextStart to just after its separator, so the next
                // piece begins there.
                if (omitEmptyStrings && start == end) {
                    nextStart = offset;
                    continue;
                }

                if (limit == 1) {
                /*
                 * The limit has been reached, return the rest of the sequence
                 * as the final item. This is tested after empty string removal
                 * so that empty strings do not count towards the limit.
                 */
                    end = sequence.length();
                    offset = -1;

                    while (end > start && trimmer.matches(sequence.charAt(end - 1))) {
                        end--;
                    }
                } else {
                    limit--;
                }

                // Splitting "a,,b" on ',' yields "a", "" and "b". "a," yields "a" and "" because
                // the last search finds no separator and returns the empty tail. An empty input
                // yields one empty string.
                return sequence.subSequence(start, end).toString();
            }
            // Reached once offset is -1, including when all remaining pieces were skipped as
            // empty.
            return endOfData();
        }

        abstract int separatorStart(int start);

        abstract int separatorEnd(int separatorPosition);
    }
}
