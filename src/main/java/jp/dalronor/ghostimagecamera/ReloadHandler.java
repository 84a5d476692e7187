/*
 * On any message, ignoring its content, resets the sort mode, reloads the image list newest first
 * by date taken, and hides the shared loading dialog.
 */
package jp.dalronor.ghostimagecamera;

import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

final class ReloadHandler extends Handler {
    final ImageViewActivity activity;
	ReloadHandler(ImageViewActivity activity) {
		this.activity = activity;
	}

	// サムネイル再取得処理完了のイベントをフック
	@Override
	public final void handleMessage(Message msg) {
		// Sort mode 0 goes with the date-descending load on the next line.
		this.activity.sortMode = 0;
		ImageViewActivity.loadItems(this.activity, MediaStore.Images.Media.DATE_TAKEN,
				" DESC");
		ImageViewActivity.loadingDialog.hide();
	}
}
