/*
 * Keeps a camera's preview sizes as parallel label, width and height arrays sorted by
 * PreviewSizeComparator, plus the chosen position that getWidth and getHeight read. The tests
 * expect the order 640x480, 640x360, 320x240, 176x144. All four fields go into the parcel.
 */
package jp.dalronor.ghostimagecamera.model;

import android.hardware.Camera;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * カメラが対応するプレビューサイズを大きい順に並べ、選択中の位置を持つクラス
 *
 */
public final class PreviewSizeMap implements Parcelable {

    public static final Parcelable.Creator CREATOR = new PreviewSizeMapCreator();

    /** The sizes as shown, e.g. "640x480". */
    public String[] labels;

    private int[] widths;
    private int[] heights;
    private int index = 0;

    @SuppressWarnings("unchecked")
    PreviewSizeMap(List<Camera.Size> sizes) {
        // Sorting a copy leaves the camera's own list untouched.
        final List<Camera.Size> sorted = new ArrayList<Camera.Size>(sizes);
        Collections.sort(sorted, new PreviewSizeComparator(this, (byte) 0));
        labels = new String[sorted.size()];
        widths = new int[sorted.size()];
        heights = new int[sorted.size()];
        for (int i = 0; i < sorted.size(); i++) {
            widths[i] = sorted.get(i).width;
            heights[i] = sorted.get(i).height;
            // Labels are built from the sorted arrays, so label i names widths[i] by heights[i].
            labels[i] = widths[i] + "x" + heights[i];
        }
    }

    /**
     * Reads in the same order that writeToParcel writes.
     */
    PreviewSizeMap(Parcel parcel, byte marker) {
        labels = parcel.createStringArray();
        widths = parcel.createIntArray();
        heights = parcel.createIntArray();
        index = parcel.readInt();
    }

    public int size() {
        return labels.length;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The index must be below size(), because getWidth and getHeight use it on the arrays without
     * a check.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /** Width of the chosen size. */
    public int getWidth() {
        return widths[index];
    }

    /** Height of the chosen size. */
    public int getHeight() {
        return heights[index];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringArray(labels);
        parcel.writeIntArray(widths);
        parcel.writeIntArray(heights);
        parcel.writeInt(index);
    }
}
