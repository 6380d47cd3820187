/*
 * Parcelable creator: rebuilds a Playlist through its Parcel constructor and allocates Playlist
 * arrays of the requested size.
 */
package com.mivorio.dev137114.app134164;

import android.os.Parcel;

final class PlaylistCreator
    implements android.os.Parcelable.Creator
{

    PlaylistCreator()
    {
    }

    public final Object createFromParcel(Parcel parcel)
    {
        return new Playlist(parcel);
    }

    public final Object[] newArray(int i)
    {
        return new Playlist[i];
    }
}
