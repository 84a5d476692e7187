package jp.dalronor.ghostimagecamera;

import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;

/**
 * When deletion is confirmed, removes the file, its media store row and its entries in both lists.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final FileMenuClickListener menu;
	private final AdapterView adapterView;
	private final File file;

	DeleteConfirmListener(FileMenuClickListener menu, File file, AdapterView adapterView) {
		this.menu = menu;
		this.file = file;
		this.adapterView = adapterView;
	}
	
	// 「削除」を選択してダイアログのOKボタンを押すと消去処理が実行される
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A file that is still there after the deletion keeps its media row and list entries; a
		// file that was already gone only has them removed.
		if (!this.file.delete() && this.file.exists()) {
			Toast.makeText(this.menu.fileMenu.activity, R.string.delete_failed, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		this.menu.fileMenu.activity.getApplicationContext().getContentResolver()
				.delete(this.menu.fileMenu.activity.currentItem.uri, null, null);
		// 両方の画像一覧からファイルを削除
		ThumbnailGridAdapter gAdapter = (ThumbnailGridAdapter) this.menu.fileMenu.activity.gridView
				.getAdapter();
		DetailListAdapter lAdapter = (DetailListAdapter) this.menu.fileMenu.activity.listView
				.getAdapter();
		// The current item must be removed from both adapters to keep the grid and list in step.
		gAdapter.remove(this.menu.fileMenu.activity.currentItem);
		lAdapter.remove(this.menu.fileMenu.activity.currentItem);
		gAdapter.notifyDataSetChanged();
		lAdapter.notifyDataSetChanged();
		// Below 2 remaining entries, sorting is switched off.
		int restItem = this.adapterView.getAdapter().getCount();
		if(restItem < 2) {
			//全部削除したので並び順ボタン状態をダウン
			this.menu.fileMenu.activity.sortButton.setEnabled(false);
		}
	}
}
