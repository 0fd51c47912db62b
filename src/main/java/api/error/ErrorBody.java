/*
 * Holds a parsed JSON error object: a numeric code, a message and a list of ErrorDetail entries,
 * each field marked @Key for mapping. Class initialization registers ErrorDetail with MapCopies.
 * The clone and set overrides only narrow the superclass return type to this class.
 */
package api.error;

import java.util.List;

import app.util2.Key;
import app.util2.MapCopies;

import f7.FragmentListener;

public class ErrorBody
    extends FragmentListener {
  static {
    MapCopies.register(ErrorDetail.class);
  }

  @Key
  private int code;

  @Key
  private List<ErrorDetail> errors;

  @Key
  private String message;

  @Override
  public ErrorBody clone() {
    return ((ErrorBody) super.clone());
  }

  public final List<ErrorDetail> getErrors() {
    return this.errors;
  }

  @Override
  public ErrorBody set(final String fieldName, final Object value) {
    return ((ErrorBody) super.set(fieldName, value));
  }

  /**
   * One entry of the errors list; only reason has a getter, and the other keyed fields are filled
   * through mapping.
   */
  public static class ErrorDetail
      extends FragmentListener {
    @Key
    private String domain;

    @Key
    private String location;

    @Key
    private String locationType;

    @Key
    private String message;

    @Key
    private String reason;

    @Override
    public ErrorDetail clone() {
      return ((ErrorDetail) super.clone());
    }

    public final String getReason() {
      return this.reason;
    }

    @Override
    public ErrorDetail set(final String fieldName, final Object value) {
      return ((ErrorDetail) super.set(fieldName, value));
    }
  }
}
