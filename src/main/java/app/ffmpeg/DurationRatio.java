/*
 * Immutable pair of a duration in seconds and a float ratio.
 */
package app.ffmpeg;

class DurationRatio {
  final float ratio;
  final double seconds;

  DurationRatio(double d, float f) {
    this.seconds = d;
    this.ratio = f;
  }
}
