package jp.dalronor.ghostimagecamera;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One saved picture in the viewer: its media store row, thumbnail and file details.
 */
final class ImageEntry {
    final ImageViewActivity activity;

    final Uri uri;
    final Bitmap thumbnail;
    /**
     * The only field left mutable. The uri and the other details are fixed when the entry is
     * built.
     */
    String path;
    final String dateTaken;
    final String mimeType;
    final long size;

    ImageEntry(ImageViewActivity activity, Uri uri, Bitmap thumbnail, String path,
            String dateTaken, String mimeType, long size) {
        this.activity = activity;
        this.uri = uri;
        this.thumbnail = thumbnail;
        this.path = path;
        this.dateTaken = dateTaken;
        this.mimeType = mimeType;
        this.size = size;
    }
}
