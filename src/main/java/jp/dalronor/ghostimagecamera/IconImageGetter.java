/*
 * Resolves img sources in help text built with Html.fromHtml. Four known icon file names map to
 * app drawables, which are drawn at three quarters of their size.
 */
package jp.dalronor.ghostimagecamera;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class IconImageGetter implements Html.ImageGetter {
    final ImageViewActivity activity;

    IconImageGetter(ImageViewActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
	@Override
    public final Drawable getDrawable(String source) {
        int resId;
        if (source.equals("ic_button_camera.png")) {
            resId = R.drawable.ic_button_camera;
        } else if (source.equals("ic_button_sort.png")) {
            resId = R.drawable.ic_button_sort;
        } else if (source.equals("ic_button_gridview.png")) {
            resId = R.drawable.ic_button_gridview;
        } else if (source.equals("ic_button_listview.png")) {
            resId = R.drawable.ic_button_listview;
        } else {
            // Any other source name gets no drawable.
            return null;
        }
        // Drawable exists, scale it to 3/4 of its intrinsic size
        Drawable d = activity.getResources().getDrawable(resId);
        // The bounds set the drawn size, and integer division rounds down. For example, a 48 px
        // icon is drawn at 36 px and a 50 px icon at 37 px (150 / 4).
        d.setBounds(
                0,
                0,
                d.getIntrinsicWidth() * 3 / 4,
                d.getIntrinsicHeight() * 3 / 4);
        return d;
    }
}
