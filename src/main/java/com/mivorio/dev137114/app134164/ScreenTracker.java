/*
 * Declares nothing of its own; every behavior is inherited from BaseActivity.
 */
package com.mivorio.dev137114.app134164;

public final class ScreenTracker extends BaseActivity {
}
