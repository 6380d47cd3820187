package com.mivorio.dev137114.app134164;

/**
 * Adds nothing; all behaviour comes from BaseActivity.
 */
public final class SettingsActivity extends BaseActivity {
}
