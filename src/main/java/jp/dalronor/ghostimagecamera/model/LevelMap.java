package jp.dalronor.ghostimagecamera.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 残像効果(SFX)の強さの一覧を持つクラス
 *
 * The value of a level is the mixing strength of the ghost image: each mixed frame moves it
 * 1/2^value of the way toward the frame, so a larger value leaves a longer trail. The last level
 * is "Off" with value 0.
 */
public final class LevelMap implements Parcelable {

    public static final Parcelable.Creator CREATOR = new LevelMapCreator();

    public String[] labels = { "Strong", "Middle", "Weak", "Off" };

    /**
     * Parallel to labels: 4, 3 and 2 move the ghost 1/16, 1/8 and 1/4 of the way per mixed frame.
     */
    private int[] values = { 4, 3, 2, 0 };

    public LevelMap() {
    }

    LevelMap(Parcel parcel, byte marker) {
        labels = parcel.createStringArray();
        values = parcel.createIntArray();
    }

    /**
     * There is no bounds check, so the index must be below labels.length.
     */
    public int getValue(int index) {
        return values[index];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringArray(labels);
        parcel.writeIntArray(values);
    }
}
