/*
 * Parcelable creator that restores CommonMap instances from a Parcel and makes CommonMap arrays.
 */
package jp.dalronor.ghostimagecamera.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ParcelからCommonMapを復元するCreatorクラス
 *
 */
final class CommonMapCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new CommonMap(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array whose slots start out null.
        return new CommonMap[size];
    }

}
