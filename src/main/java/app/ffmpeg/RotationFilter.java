/*
 * Maps a rotation in degrees, reduced below 360, to an FFmpeg transpose chain; other angles give
 * an empty string.
 */
package app.ffmpeg;

public class RotationFilter {
  public static String rotationToFilter(float f) {
    while (f >= 360.0f) {
      f -= 360.0f;
    }
    String str = "";
    if (f == 90.0f) {
      return "transpose=1";
    }
    if (f == 180.0f) {
      return "transpose=2,transpose=2";
    }
    return f == 270.0f ? "transpose=2" : str;
  }
}
