/*
 * Comparator that puts Camera.Size values largest first: wider sizes come before narrower ones,
 * and equal widths put the taller size first.
 */
package jp.dalronor.ghostimagecamera.model;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * 解像度が高い順（プレビューサイズが大きい順）に並ぶ比較クラス
 *
 */
final class PreviewSizeComparator implements Comparator {

    final PreviewSizeMap previewSizeMap;

    private PreviewSizeComparator(PreviewSizeMap previewSizeMap) {
        this.previewSizeMap = previewSizeMap;
    }

    /**
     * パッケージ内から生成するためのコンストラクタ（第2引数は使用しない）
     */
    PreviewSizeComparator(PreviewSizeMap previewSizeMap, byte marker) {
        this(previewSizeMap);
    }

    @Override
    public final int compare(Object previewSize1, Object previewSize2) {
        int difference;
        if (((Camera.Size)previewSize2).width != ((Camera.Size)previewSize1).width) {
            // Second minus first gives descending order: with widths 640 then 1280, 1280 - 640 =
            // 640 is positive, so the 1280-wide size sorts first.
            difference = ((Camera.Size) previewSize2).width - ((Camera.Size) previewSize1).width;
        } else {
            // Equal width and height yields 0.
            difference = ((Camera.Size) previewSize2).height - ((Camera.Size) previewSize1).height;
        }
        return difference;
    }

}
