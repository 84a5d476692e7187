/*
 * Holds the four child views of one detail list row, so DetailListAdapter can refill a recycled
 * row without looking them up again.
 */
package jp.dalronor.ghostimagecamera;

import android.widget.ImageView;
import android.widget.TextView;

final class RowViewHolder {
    final ImageViewActivity activity;

    ImageView thumbnailView;
    TextView fileNameView;
    TextView fileSizeView;
    TextView dateView;

    RowViewHolder(ImageViewActivity activity) {
        this.activity = activity;
    }
}
