/*
 * Three-valued edge marker with no fields or behaviour of its own.
 */
package com.mivorio.dev137114.app134164;

enum Edge
{
  NONE,
  LEFT,
  RIGHT
}
