package jp.dalronor.ghostimagecamera;

import android.content.DialogInterface;
import android.widget.AdapterView;

import java.io.File;

/**
 * When deletion is confirmed, removes the file, its media store row and its entries in both lists.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final FileMenuClickListener menu;
	private final AdapterView adapterView;
	private final File file;

	DeleteConfirmListener(FileMenuClickListener menu, File file, AdapterView adapterView2) {
		this.menu = menu;
		this.file = file;
		this.adapterView = adapterView2;
	}
	
	// 「削除」を選択してダイアログのOKボタンを押すと消去処理が実行される
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The result of the deletion is ignored; the media row and list entries are removed
		// anyway.
		this.file.delete();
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
		// getChildCount counts only visible child views, not adapter entries; below 2, sorting is
		// switched off.
		int restItem = this.adapterView.getChildCount();
		if(restItem < 2) {
			//全部削除したので並び順ボタン状態をダウン
			this.menu.fileMenu.activity.sortButton.setEnabled(false);
		}
	}
}
