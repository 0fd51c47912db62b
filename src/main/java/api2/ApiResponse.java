/*
 * Generic type bounded by BaseResponse that holds only an empty companion and a listener
 * interface, whose onEvent takes an untyped event and an integer result code.
 */
package api2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ApiResponse<T extends BaseResponse> {
  public static final ApiResponse.Companion companion = new ApiResponse.Companion((DefaultConstructorMarker)null);
  public static final class Companion {
    private Companion() {}

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }

  public interface ResponseListener<T> {
    void onEvent(Object event, int resultCode);
  }
}
