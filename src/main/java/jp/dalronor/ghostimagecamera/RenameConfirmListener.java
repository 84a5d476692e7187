/*
 * Renames the chosen file to the text of the field when the rename dialog is confirmed. It rejects
 * names shorter than five characters, names already used by another file, and failed renames. On
 * success it updates currentItem.path and the MediaStore row's DATA column, then reloads the list
 * when the sort mode orders by path.
 */
package jp.dalronor.ghostimagecamera;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

final class RenameConfirmListener implements DialogInterface.OnClickListener {
    final FileMenuClickListener menu;
	private final EditText nameField;
	private final File file;

	RenameConfirmListener(FileMenuClickListener menu, EditText nameField, File file) {
		this.menu = menu;
		this.nameField = nameField;
		this.file = file;
	}
	
	// 「名前を変更」を選択してダイアログのOKボタンを押すと
	// テキストボックスの内容を新しいファイル名にしてファイルをリネームする
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String newName = this.nameField.getText().toString();
		// Only length is checked: "a.jpg" (5) passes and "b.jp" (4) is refused. Characters and
		// extension are not examined.
		if (newName.length() < 5) {
			Toast.makeText(
					this.menu.fileMenu.activity,
					this.menu.fileMenu.activity.getResources().getString(
							R.string.illigal_file_name), Toast.LENGTH_SHORT)
					.show();
		} else {
			// The new file stays in the original directory.
			File filePath = new File(this.file.getParent(), newName);
			// A name that another file has, or a rename that fails, is refused; the path and media
			// row change only when the file was renamed.
			if ((!filePath.equals(this.file) && filePath.exists()) || !this.file.renameTo(filePath)) {
				Toast.makeText(
						this.menu.fileMenu.activity,
						this.menu.fileMenu.activity.getResources().getString(
								R.string.illigal_file_name), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The new path is stored before the row is written, since the update below reads it
			// from currentItem.
			this.menu.fileMenu.activity.currentItem.path = filePath.getAbsolutePath();
			Cursor cursor = this.menu.fileMenu.activity.managedQuery(
					this.menu.fileMenu.activity.currentItem.uri, null, null, null, null);
			cursor.moveToFirst();
			ContentValues values = new ContentValues();
			// Every column of the current row is copied, so the update writes the full row back
			// with only DATA replaced.
			DatabaseUtils.cursorRowToContentValues(cursor, values);
			values.put(MediaStore.Images.Media.DATA,
					this.menu.fileMenu.activity.currentItem.path);
			this.menu.fileMenu.activity.getApplicationContext().getContentResolver()
					.update(this.menu.fileMenu.activity.currentItem.uri, values, null,
							null);
			// A rename can move the item in path order, so only modes 2 (ascending) and 3
			// (descending) reload. Any other mode leaves the list as it is.
			switch (this.menu.fileMenu.activity.sortMode) {
			case 2:
				// 昇順
				ImageViewActivity.loadItems(this.menu.fileMenu.activity, MediaStore.Images.Media.DATA,
						" ASC");
				break;
			case 3:
				// 降順
				ImageViewActivity.loadItems(this.menu.fileMenu.activity, MediaStore.Images.Media.DATA,
						" DESC");
				break;
			default:
				break;
			}
		}
	}
}
