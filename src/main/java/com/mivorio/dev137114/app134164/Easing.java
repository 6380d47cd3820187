/*
 * Eases a value from 0 at t = 0 to target at t = d.
 */
package com.mivorio.dev137114.app134164;

/**
 * Cubic ease-out: fast at first, slowing to a stop.
 */
final class Easing
{
  /**
   * The distance covered after time t of duration d on the way to target; target itself at t = d.
   */
  static float interpolate(float t, float target, float d)
  {
    // Halfway, rest is -0.5, so the result is 0.875 times target.
    float rest = t / d - 1.0F;
    return target * (rest * rest * rest + 1.0F);
  }
}
