/*
 * The CREATOR half of SlidingPanel.SavedState parcelling: Android calls it to rebuild saved panel
 * state from a Parcel or to make a typed array of a given size.
 */
package com.mivorio.dev137114.app134164;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Makes SlidingPanel.SavedState objects from a Parcel.
 */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState> {
    @Override
    public final SlidingPanel.SavedState createFromParcel(Parcel source) {
        return new SlidingPanel.SavedState(source);
    }

    @Override
    public final SlidingPanel.SavedState[] newArray(int size) {
        return new SlidingPanel.SavedState[size];
    }
}
