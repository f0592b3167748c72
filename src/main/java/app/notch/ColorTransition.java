/*
 * Computes per-zone colors for an animated change between two BatteryState values; zone n turns
 * white once stateLevel reaches 3 - n. colorFor eases each zone from a start color toward its
 * target with smoothStep, staggered by zone. blendColors mixes the RGB channels, and valueAt
 * separately eases a float from startValue to endValue.
 */
package app.notch;

public final class ColorTransition {
  public final BatteryState fromState;
  public final BatteryState toState;

  public final int mode;

  public float startValue = 100f;
  public float endValue = -1f;
  public long startTime = 3405;
  public long endTime = 3805;

  public ColorTransition(BatteryState from, BatteryState to, int mode) {
    this.fromState = from;
    // A null target becomes BatteryState.initial(), so colorFor can read it without a null check.
    this.toState  = (to == null) ? BatteryState.initial() : to;
    this.mode = mode;
  }

  /**
   * Clamped cubic ease: 0.25 maps to 0.15625 and 0.5 to 0.5.
   */
  public static float smoothStep(float progress) {
    float x = Math.max(0f, Math.min(1f, progress));
    return x * x * (3f - (2f * x));
  }

  /**
   * Alpha is forced opaque; 0xFF505050 blended 0.35 toward white gives 0xFF8D8D8D.
   */
  public static int blendColors(int fromColor, float progress, int toColor) {
    float ratio = Math.max(0f, Math.min(1f, progress));
    int result = (255 << 24);

    // Blend the blue (0), green (8) and red (16) channels; alpha stays opaque
    for (int shift = 0; shift <= 16; shift += 8) {
      int fromChannel = (fromColor >> shift) & 0xFF;
      int toChannel = (toColor >> shift) & 0xFF;

      int mixed = Math.round((fromChannel * (1f - ratio)) + (toChannel * ratio));
      result |= (mixed << shift);
    }
    return result;
  }

  /**
   * range is floored at 1 to avoid dividing by zero. With the defaults, time 3605 gives progress
   * 0.5 and a value of 49.5.
   */
  public final float valueAt(long time) {
    float delta = endValue - startValue;
    long range = endTime - startTime;
    float span = Math.max(1L,range);
    float progress = smoothStep((float)(time - startTime) / span);
    return startValue + (delta * progress);
  }

  public static int stateLevel(BatteryState state) {
    // Only a connected Wi-Fi (wifiState 1) counts; levels outside 1..3 give 0.
    if (state == null || state.wifiState != 1) return 0;
    int level = state.signalLevel;
    if (level >= 1 && level <= 3) return level;
    return 0;
  }

  public final int colorFor(int zone, long time, BatteryState state) {
    int threshold = 3 - zone;
    int baseColor = 0xFF505050;

    // Unknown or invalid states stay at the base color
    if (state.wifiState == -1 || (state.wifiState == 1 && state.signalLevel < 0)) return baseColor;

    // Final state from 1300 ms on
    if (time >= 1300L) {
      return (stateLevel(state) >= threshold) ? 0xFFFFFFFF : baseColor;
    }

    // Transition Logic
    BatteryState currentPath = this.toState;
    if (currentPath.wifiState == -1 || (currentPath.wifiState == 1 && currentPath.signalLevel < 0)) {
      return baseColor;
    }

    boolean isTarget = stateLevel(currentPath) >= threshold;

    // Calculate Start Color (A)
    int startColor;
    // Modes 1 and 2 start from the previous state's color; otherwise a zone headed for white
    // starts 35% of the way there.
    if ((mode == 1 || mode == 2) && this.fromState != null && this.fromState.wifiState != -1) {
      // Check against the previous state
      startColor = (stateLevel(this.fromState) >= threshold) ? 0xFFFFFFFF : baseColor;
    } else {
      // Fallback logic
      startColor = isTarget ? blendColors(baseColor, 0.35f, 0xFFFFFFFF) : baseColor;
    }

    // Calculate Target Color (B) & Progress
    int targetColor = isTarget ? 0xFFFFFFFF : baseColor;
    // The ramp starts 300 ms in, each zone starts 200 ms later, and each lasts 600 ms, so zone 1
    // at time 800 is halfway.
    float elapsed = (time - 300L) / 1000f;
    float progress = smoothStep(((elapsed - (zone * 0.2f)) / 0.6f));

    return blendColors(startColor, progress, targetColor);
  }
}
