package app.codes;

import com.google.common.annotations.GwtCompatible;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Queues;

import java.util.Deque;

/**
 * Builds an immutable map of keys to their {@link SeparatorType} from an encoded sequence of
 * nested segments.
 */
@GwtCompatible
final class CodeMapParser {
  /**
   * Parses every top-level segment of the given sequence.
   *
   * @param src
   *  The encoded sequence.
   * @return
   *  An immutable map of each parsed key to the type given by the code character that ended it.
   */
  static ImmutableMap<String, SeparatorType> parse(CharSequence src) {
    ImmutableMap.Builder<String, SeparatorType> mapBuilder = new ImmutableMap.Builder<>();
    int length = src.length();
    int idx = 0;
    while (idx < length) {
      // Each top-level segment starts with an empty deque, so its keys never carry text from an
      // earlier top-level segment. parseSegment always consumes at least one character, so this
      // loop advances.
      idx += parseSegment(Queues.<CharSequence>newArrayDeque(), src, idx, mapBuilder);
    }
    // build throws IllegalArgumentException if the same key was put twice.
    return mapBuilder.build();
  }

  private static final Joiner joiner = Joiner.on("");

  /**
   * Parses the segment starting at the given index, together with its child segments, and adds
   * the parsed keys to mapBuilder. A key is the reversed text of the segment joined with the
   * reversed texts of its enclosing segments.
   *
   * @param tokenAccumulator
   *  Deque holding the reversed texts of the enclosing segments.
   * @param src
   *  The encoded sequence.
   * @param startIdx
   *  Index of source denoting current position.
   * @param mapBuilder
   *  ImmutableMap.Builder containing all parsed key-value relationships so far.
   * @return
   *  Number of characters consumed by the segment and its children.
   */
  private static int parseSegment(
      Deque<CharSequence> tokenAccumulator,
      CharSequence src,
      int startIdx,
      ImmutableMap.Builder<String, SeparatorType> mapBuilder) {
    int length = src.length();
    int idx = startIdx;
    int i = 0;
    char c = '\0';
    // Scans up to the next control character or the end of the input.
    while (idx < length) {
      c = src.charAt(idx);
      if (c == '&' || c == '?' || c == '!' || c == ':' || c == ',') {
        break;
      }
      idx += 1;
    }
    // push adds at the head and the joiner walks from the head, so a key reads innermost text
    // first. Example: "ku:oc,," yields "uk" and "couk", both PRIVATE.
    tokenAccumulator.push(reverse2(src.subSequence(startIdx, idx)));
    if (c == '!' || c == '?' || c == ':' || c == ',') {
      String key = joiner.join(tokenAccumulator);
      // Empty only when this text and every enclosing text are empty, as for input starting with
      // ':'.
      if (key.length() > 0) {
        mapBuilder.put(key, SeparatorType.fromCode(c));
      }
    }
    idx++; // Skips the control character
    // Only ',' and '?' end a segment without children; ':', '!', '&' and the end of input go on to
    // parse children.
    if (!(c == '?' || c == ',')) {
      for (i = idx; i < length; i = idx) {
        // The character after each child is read without a bounds check, so a segment taking
        // children must be closed by ',' or '?' before the input ends.
        idx += parseSegment(tokenAccumulator, src, i, mapBuilder);
        // Found the end of the current scope.
        if (src.charAt(idx) == '?' || src.charAt(idx) == ',') {
          idx++;
          break;
        }
      }
    }
    // Restores the deque so the caller's next sibling is keyed without this segment's text.
    tokenAccumulator.pop();
    return (idx - startIdx);
  }

  /**
   * @param cs
   *  CharSequence
   * @return
   *  The reverse representation of cs
   */
  private static CharSequence reverse2(CharSequence cs) {
    return new StringBuilder(cs).reverse();
  }
}
