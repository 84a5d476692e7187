package jp.dalronor.ghostimagecamera.model;

import android.hardware.Camera;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * カメラが対応する設定値の一覧と選択中の位置を持つクラス
 *
 */
public final class CommonMap implements Parcelable {

    public static final Parcelable.Creator CREATOR = new CommonMapCreator();

    /** The camera's values, as shown in the choice dialogs. */
    public String[] labels;

    /** True when "auto" is among the values (read on the focus mode list). */
    public boolean autoFocusSupported;

    private int index = 0;

    CommonMap(List<String> values) {
        // values must be non-null. toMap also keeps out empty lists, which would leave index 0 out
        // of range.
        labels = values.toArray(new String[values.size()]);
        autoFocusSupported = values.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    CommonMap(Parcel parcel, byte marker) {
        // Same order as writeToParcel.
        labels = parcel.createStringArray();
        autoFocusSupported = parcel.readInt() != 0;
        index = parcel.readInt();
    }

    public int size() {
        return labels.length;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The chosen value, as the camera names it. */
    String getValue() {
        // setIndex doesn't check bounds, so an index outside labels throws here. Changing a label
        // changes the value pushed.
        return labels[index];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringArray(labels);
        parcel.writeInt(autoFocusSupported ? 1 : 0);
        parcel.writeInt(index);
    }
}
