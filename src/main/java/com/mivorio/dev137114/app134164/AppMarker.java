/*
 * Declares an empty final class with no fields or methods.
 */
package com.mivorio.dev137114.app134164;

public final class AppMarker {}
