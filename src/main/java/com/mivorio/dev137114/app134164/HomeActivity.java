/*
 * Declares an activity that adds nothing to BaseActivity.
 */
package com.mivorio.dev137114.app134164;

public final class HomeActivity extends BaseActivity {
    
}
