/*
 * Supplies square thumbnail cells for the image grid from the shared list of ImageEntry objects,
 * reusing ImageViews that the grid passes back. The constructor also sets the grid's column count
 * from the current orientation.
 */
package jp.dalronor.ghostimagecamera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public final class ThumbnailGridAdapter extends ArrayAdapter {
    final ImageViewActivity activity;
    private Context context;

    private int padding;

    @SuppressWarnings("rawtypes")
    public ThumbnailGridAdapter(ImageViewActivity activity, Context context, ArrayList list) {
        super(context, 0, list);
        this.activity = activity;
        // Padding is 1/32 of the edge, so a 180 px cell gets 5 px of padding.
        this.padding = activity.thumbnailEdge / 32;
        this.context = context;
        if (activity.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the column count is the grid's current width divided by the edge, for
            // example 1100 / 180 = 6; in portrait it is fixed at 4.
            final int numColumns =
                activity.gridView.getWidth() / activity.thumbnailEdge;
            activity.gridView.setNumColumns(numColumns);
        } else {
            activity.gridView.setNumColumns(4);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only newly created views receive size, crop, padding and background; recycled views
        // already have them.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(
                    new AbsListView.LayoutParams(activity.thumbnailEdge, activity.thumbnailEdge));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setBackgroundColor(0xF0FFFFFF);
        } else {
            imageView = (ImageView) convertView;
        }
        // If reading the entry's thumbnail fails for any reason, the unknown_file drawable is
        // shown and the exception is logged.
        try {
            imageView.setImageBitmap((
                    (ImageEntry)getItem(position)).thumbnail);
        } catch (Exception e) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.unknown_file));
            Log.e("ImageViewActivity", "[Exception] getView() :", e);
        }
        return imageView;
    }
}
