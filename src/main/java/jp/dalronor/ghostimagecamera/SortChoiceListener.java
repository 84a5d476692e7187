/*
 * Records the chosen sort row, empties the grid adapter, reloads the images in the matching order
 * and closes the dialog.
 */
package jp.dalronor.ghostimagecamera;

import android.content.DialogInterface;
import android.provider.MediaStore;

final class SortChoiceListener implements DialogInterface.OnClickListener {
    final ImageViewActivity activity;

    SortChoiceListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.sortMode = which;
        // Row 1 sorts by date taken oldest first, 2 by path ascending, 3 by path descending, 4
        // largest first and 5 smallest first. Row 0 and any other index sort newest first.
        switch (which) {
            case 1:
                ((ThumbnailGridAdapter)activity.gridView.getAdapter()).clear();
                ImageViewActivity.loadItems(activity, MediaStore.Images.Media.DATE_TAKEN, " ASC");
                break;
            case 2:
                ((ThumbnailGridAdapter)activity.gridView.getAdapter()).clear();
                ImageViewActivity.loadItems(activity, MediaStore.Images.Media.DATA, " ASC");
                break;
            case 3:
                ((ThumbnailGridAdapter)activity.gridView.getAdapter()).clear();
                ImageViewActivity.loadItems(activity, MediaStore.Images.Media.DATA, " DESC");
                break;
            case 4:
                ((ThumbnailGridAdapter)activity.gridView.getAdapter()).clear();
                ImageViewActivity.loadItems(activity, MediaStore.Images.Media.SIZE, " DESC");
                break;
            case 5:
                ((ThumbnailGridAdapter)activity.gridView.getAdapter()).clear();
                ImageViewActivity.loadItems(activity, MediaStore.Images.Media.SIZE, " ASC");
                break;
            default:
                ((ThumbnailGridAdapter)activity.gridView.getAdapter()).clear();
                ImageViewActivity.loadItems(activity, MediaStore.Images.Media.DATE_TAKEN, " DESC");
                break;
        }
        // The single-choice dialog stays open after a pick until it is dismissed here.
        dialog.dismiss();
    }
}
