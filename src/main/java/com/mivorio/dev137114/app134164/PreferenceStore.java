package com.mivorio.dev137114.app134164;

/**
 * Held by ScreenRegistry only.
 */
final class PreferenceStore {
}
