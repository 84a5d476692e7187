/*
 * Handles a pick in the flash mode dialog by applying index which to the parameter set chosen by
 * cameraFacing. If setFlashMode rejects it, the previous index is put back and a toast shows.
 */
package jp.dalronor.ghostimagecamera;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

final class FlashChoiceListener implements DialogInterface.OnClickListener {
    final GhostCameraActivity activity;
	private final Resources resources;
	FlashChoiceListener(GhostCameraActivity activity, Resources resources) {
		this.activity = activity;
		this.resources = resources;
	}

	// フラッシュモード選択ダイアログのイベントをフック
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The old index is saved first so the rollback can restore exactly the mode in force
		// before the pick.
		int oldParam = this.activity.cameraParams.get(this.activity.cameraFacing).flashModes
				.getIndex();
		if (!this.activity.cameraParams.get(this.activity.cameraFacing).setFlashMode(which)) {
			this.activity.cameraParams.get(this.activity.cameraFacing).setFlashMode(oldParam);
			Toast.makeText(this.activity,
					this.resources.getString(R.string.toast_not_implemented),
					Toast.LENGTH_SHORT).show();
		}
		// The dialog is dismissed in both outcomes.
		dialog.dismiss();
	}
}
