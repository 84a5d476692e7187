/*
 * On a long press in the image list, records the pressed entry as the activity's currentItem. It
 * then shows a menu, titled with the file's name, whose items come from R.array.file_menu and
 * whose choices go to FileMenuClickListener.
 */
package jp.dalronor.ghostimagecamera;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class FileMenuLongClickListener implements AdapterView.OnItemLongClickListener {
    final ImageViewActivity activity;
	FileMenuLongClickListener(ImageViewActivity activity) {
		this.activity = activity;
	}
	// ファイルメニュー呼び出し処理
	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// This must come before the menu, because the menu, delete and rename handlers all read
		// currentItem.
		this.activity.currentItem = (ImageEntry) parent.getItemAtPosition(position);
		File targetFile = new File(this.activity.currentItem.path);

		// ファイルメニュー配列からAlertDialogを作成
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this.activity);
		dlgBuilder.setTitle(targetFile.getName()).setItems(R.array.file_menu,
				new FileMenuClickListener(this, targetFile, parent));
		dlgBuilder.create().show();
		// Returning true consumes the long press, so the item's ordinary click handler does not
		// also fire.
		return true;
	}
}
