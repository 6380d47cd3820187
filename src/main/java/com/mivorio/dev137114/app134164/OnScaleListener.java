/*
 * The return value is handed back to the pinch detector as its own onScale result.
 */
package com.mivorio.dev137114.app134164;

/**
 * Told each step of a pinch: the factor since the last step and the pinch's focus point.
 */
interface OnScaleListener
{
  boolean onScale(float factor, float focusX, float focusY);
}
