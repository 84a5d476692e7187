/*
 * Parcelable creator that rebuilds CameraParams from a Parcel and allocates typed arrays for it.
 */
package jp.dalronor.ghostimagecamera.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ParcelからCameraParamsを復元するCreatorクラス
 *
 */
final class CameraParamsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new CameraParams(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        // Elements of the new array are null until the caller fills them.
        return new CameraParams[size];
    }

}
