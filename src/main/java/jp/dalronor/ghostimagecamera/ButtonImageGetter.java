/*
 * Maps image names found in HTML text to this app's drawables, for use as an Html.ImageGetter.
 * Each known name is compared exactly and case-sensitively, and the resource it maps to is loaded
 * from the activity's resources. The drawable is then sized to three quarters of its intrinsic
 * size. Any name not in the list yields null.
 */
package jp.dalronor.ghostimagecamera;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class ButtonImageGetter implements Html.ImageGetter {
    final GhostCameraActivity activity;
	ButtonImageGetter(GhostCameraActivity activity) {
		this.activity = activity;
	}

	// ImageGetterをフック
	@Override
	public final Drawable getDrawable(String source) {
		// 指定された画像に対応するリソースを取得
		int resId;
		if (source.equals("ic_function_effect.png")) {
			resId = R.drawable.ic_function_effect;
		} else if (source.equals("ic_function_flash.png")) {
			resId = R.drawable.ic_function_flash;
		} else if (source.equals("ic_function_focus.png")) {
			resId = R.drawable.ic_function_focus;
		} else if (source.equals("ic_function_scene.png")) {
			resId = R.drawable.ic_function_scene;
		} else if (source.equals("ic_function_wb.png")) {
			resId = R.drawable.ic_function_wb;
		} else if (source.equals("ic_button_pause.png")) {
			resId = R.drawable.ic_button_pause;
		} else if (source.equals("ic_button_play.png")) {
			resId = R.drawable.ic_button_play;
		} else if (source.equals("ic_button_sfx.png")) {
			// The name "ic_button_sfx.png" is served by the yinyang drawable, so names in the HTML
			// need not match resource names.
			resId = R.drawable.ic_button_yinyang;
		} else if (source.equals("ic_button_refresh.png")) {
			resId = R.drawable.ic_button_refresh;
		} else if (source.equals("ic_button_picture.png")) {
			resId = R.drawable.ic_button_picture;
		} else if (source.equals("ic_button_save.png")) {
			resId = R.drawable.ic_button_save;
		} else {
			return null;
		}
		// Bounds must be set here because a Drawable's bounds start empty. For example, a 64x48
		// image gets bounds 0,0,48,36, and integer division truncates a width of 50 to 37.
		Drawable d = this.activity.getResources().getDrawable(resId);
		// サイズを本来の3/4に縮小
		d.setBounds(0, 0, d.getIntrinsicWidth() * 3 / 4,
				d.getIntrinsicHeight() * 3 / 4);
		return d;
	}
}
