/*
 * Caches a grid cell's thumbnail ImageView so recycled cells skip the lookup.
 */
package com.mivorio.dev137114.app134164;

import android.widget.ImageView;

final class ViewHolder {
    ImageView thumbnail = null;
    
    ViewHolder() {
    }
}
