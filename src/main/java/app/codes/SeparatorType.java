package app.codes;

import com.google.common.annotations.Beta;
import com.google.common.annotations.GwtCompatible;

/**
 * Type of a parsed entry, identified by either of two code characters: the primary code is
 * followed by child entries, the secondary code ends the entry without children.
 */
@Beta
@GwtCompatible
public enum SeparatorType {
  PRIVATE(':', ','),
  REGISTRY('!', '?');

  private final char primaryCode;
  private final char secondaryCode;

  SeparatorType(char primaryCode, char secondaryCode) {
    this.primaryCode = primaryCode;
    this.secondaryCode = secondaryCode;
  }

  /**
   * Returns the constant owning the given code as primary or secondary; the four codes are
   * distinct, so at most one matches. Any other character throws IllegalArgumentException.
   */
  static SeparatorType fromCode(char code) {
    for (SeparatorType s : values()) {
      if (s.getPrimaryCode() == code || s.getSecondaryCode() == code) {
        return s;
      }
    }
    throw new IllegalArgumentException("No enum corresponding to given code: " + code);
  }

  char getPrimaryCode() {
    return primaryCode;
  }

  char getSecondaryCode() {
    return secondaryCode;
  }
}
