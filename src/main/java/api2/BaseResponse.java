/*
 * Gson-mapped base for API replies that holds the success, error and time fields. Subclasses add
 * their own mapped fields.
 */
package api2;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class BaseResponse {
  @SerializedName("success")
  private final Boolean success;

  @SerializedName("error")
  private final String error;

  @SerializedName("time")
  private final String time;

  public BaseResponse(Boolean success,
                      String error,
                      String time) {

    this.success = success;
    this.error = error;
    this.time = time;
  }

  public final String getError() {
    return this.error;
  }

  public final Boolean getSuccess() {
    return this.success;
  }

  /**
   * Default-arguments constructor: each set bit in mask replaces that argument with its default.
   * Bit 1 sets success to FALSE, bit 2 sets error to null and bit 4 sets time to null.
   */
  public BaseResponse(Boolean success, String error, String time, int mask, DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? Boolean.FALSE : success, (mask & 2) != 0 ? (String) null : error, (mask & 4) != 0 ? (String) null : time);
  }

  public BaseResponse() {
    // Mask 7 sets all three bits, so a no-arg instance has success FALSE rather than null, with
    // error and time null.
    this((Boolean) null, (String) null, (String) null, 7, (DefaultConstructorMarker) null);
  }
}
