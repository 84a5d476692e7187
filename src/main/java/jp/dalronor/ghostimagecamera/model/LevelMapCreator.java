/*
 * Parcelable creator that restores LevelMap instances from a Parcel and makes LevelMap arrays.
 */
package jp.dalronor.ghostimagecamera.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ParcelからLevelMapを復元するCreatorクラス
 *
 */
final class LevelMapCreator implements Parcelable.Creator  {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new LevelMap(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array whose slots start out null.
        return new LevelMap[size];
    }

}
