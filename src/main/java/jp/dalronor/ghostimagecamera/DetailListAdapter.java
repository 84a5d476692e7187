/*
 * Builds the rows of the detail list of saved images, with each row showing an entry's thumbnail,
 * file name, formatted size and date taken. Row views are recycled by keeping a RowViewHolder in
 * the view's tag, so child views are looked up only when a row is first inflated.
 */
package jp.dalronor.ghostimagecamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class DetailListAdapter extends ArrayAdapter {
    final ImageViewActivity activity;

    private LayoutInflater inflater;

    @SuppressWarnings("rawtypes")
    public DetailListAdapter(ImageViewActivity activity, Context context, ArrayList list) {
        super(context, 0, list);
        this.activity = activity;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row;
        RowViewHolder holder;
        if (convertView == null) {
            // Passing false for attachToRoot lets the ListView attach the row itself, while parent
            // still supplies the layout parameters.
            row = inflater.inflate(R.layout.listview_row, parent, false);
            holder = new RowViewHolder(activity);
            holder.thumbnailView = (ImageView) row.findViewById(R.id.listview_row_thumbnail);
            holder.fileNameView = (TextView) row.findViewById(R.id.listview_row_filename);
            holder.fileSizeView = (TextView) row.findViewById(R.id.listview_row_filesize);
            holder.dateView = (TextView) row.findViewById(R.id.listview_row_datetaken);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (RowViewHolder) convertView.getTag();
        }

        ImageEntry entry = (ImageEntry)getItem(position);

        holder.thumbnailView.setImageBitmap(entry.thumbnail);
        File imageFile = new File(entry.path);
        holder.fileNameView.setText(imageFile.getName());
        // The size text comes from ImageViewActivity.formatFileSize, which adds a KB or MB figure
        // for larger files.
        holder.fileSizeView.setText(ImageViewActivity.formatFileSize(entry.size));
        // dateTaken is parsed as milliseconds for Date; Long.parseLong throws
        // NumberFormatException on a null or non-numeric string.
        holder.dateView.setText(DateFormat.getDateTimeInstance().format(
                new Date(Long.parseLong(entry.dateTaken))));

        return row;
    }
}
