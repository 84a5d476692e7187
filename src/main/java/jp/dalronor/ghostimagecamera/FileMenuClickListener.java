/*
 * Handles a choice in the file menu shown by FileMenuLongClickListener. Index 1 asks to confirm a
 * delete through DeleteConfirmListener. Index 2 offers a rename through RenameConfirmListener,
 * pre-filled with the current name. Any other index shows a read-only properties dialog. The file
 * name comes from the File passed in. Size, MIME type, dimensions and date come from
 * activity.currentItem, which the long-click listener sets before this menu appears.
 */
package jp.dalronor.ghostimagecamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * Holds the long-click listener so the confirm listeners can reach its activity, plus the chosen
 * file and the list view it came from.
 */
final class FileMenuClickListener implements DialogInterface.OnClickListener {
    final FileMenuLongClickListener fileMenu;
	private final AdapterView adapterView;
	private final File file;

	FileMenuClickListener(FileMenuLongClickListener fileMenu, File file, AdapterView parent) {
		this.fileMenu = fileMenu;
		this.file = file;
		this.adapterView = parent;
	}
	
	// ファイルメニューのクリックイベントをフック
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// One builder is made per click, and only the branch taken configures and shows it.
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this.fileMenu.activity);
		LayoutInflater inflater = this.fileMenu.activity.getLayoutInflater();
		View layout;
		// Here which is the position in R.array.file_menu. Position 0, and any position above 2,
		// falls through to the properties branch.
		switch (which) {
		case 1:
			// 「削除」を選択した時はメッセージを表示して削除を確認
			// レイアウトからViewをインフレーション
			layout = inflater.inflate(R.layout.dialog_delete, null);
			// レイアウト内TextViewにファイル名を設定
			((TextView) layout.findViewById(R.id.delete_file_name))
					.setText(this.file.getName());
			// ダイアログを作成
			dlgBuilder.setTitle(R.string.dialog_title_delete)
					.setView(layout)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(
							R.string.dialog_ok_delete,
							new DeleteConfirmListener(this, this.file, this.adapterView));
			// ダイアログ表示
			dlgBuilder.create().show();
			break;
		case 2:
			// 「名前を変更」を選択した時はテキストボックスを表示
			// レイアウトからViewをインフレーション
			layout = inflater.inflate(R.layout.dialog_rename, null);
			// The field is handed to RenameConfirmListener, which reads its text only when OK is
			// pressed, so any edits the user makes are what gets used.
			EditText fileName_field = (EditText) layout
					.findViewById(R.id.name_field);
			// テキストボックス内にファイル名を設定
			fileName_field.setText(this.file.getName());
			// ダイアログを作成
			dlgBuilder.setTitle(R.string.dialog_title_rename)
					.setView(layout)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.dialog_ok_rename,
							new RenameConfirmListener(this, fileName_field, this.file));
			// ダイアログ表示
			dlgBuilder.create().show();
			break;
		default:
			// 「プロパティを表示」が選択された時はプロパティを表示
			// レイアウトからViewをインフレーション
			layout = inflater.inflate(R.layout.dialog_property, null);
			TextView prop_name = (TextView) layout
					.findViewById(R.id.prop_value_name);
			TextView prop_filesize = (TextView) layout
					.findViewById(R.id.prop_value_size);
			TextView prop_mime = (TextView) layout
					.findViewById(R.id.prop_value_mime);
			TextView prop_wxh = (TextView) layout
					.findViewById(R.id.prop_value_wxh);
			TextView prop_date = (TextView) layout
					.findViewById(R.id.prop_value_taken);
			// With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
			// outHeight without allocating the pixels.
			BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
			// 画像領域をデコードせずにBitmapFactory.Optionsだけを取得
			bmpOpts.inJustDecodeBounds = true;
			// 選択中の項目のファイルパスから
			// bmpOptsに必要な情報を取得
			BitmapFactory.decodeFile(this.fileMenu.activity.currentItem.path, bmpOpts);
			// ダイアログを作成
			dlgBuilder
					.setTitle(
							this.fileMenu.activity.getResources().getString(
									R.string.dialog_title_properties))
					.setView(layout).setNeutralButton(R.string.close, null);
			// レイアウトが適用されたViewのTextViewを書き換え
			prop_name.setText(this.file.getName());
			// The size comes from the item's stored size, not from the file on disk.
			prop_filesize.setText(ImageViewActivity.formatFileSize(
							this.fileMenu.activity.currentItem.size));
			prop_mime.setText(this.fileMenu.activity.currentItem.mimeType);
			// The dimensions are shown as width x height, for example "4000 x 3000".
			prop_wxh.setText(String.valueOf(bmpOpts.outWidth) + " x "
					+ String.valueOf(bmpOpts.outHeight));
			// ロングタイム型をDate型に変換
			DateFormat dateFormat = DateFormat.getDateTimeInstance();
			// dateTaken is held as a string of epoch milliseconds. It must parse as a long, and is
			// then formatted in the default locale's date-time style.
			prop_date.setText(dateFormat.format(new Date(Long
					.parseLong(this.fileMenu.activity.currentItem.dateTaken))));
			// The close button has no listener, so pressing it only dismisses the dialog.
			dlgBuilder.create().show();
		}
	}
}
