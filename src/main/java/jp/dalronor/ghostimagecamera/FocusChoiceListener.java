/*
 * Handles a pick in the focus mode dialog by applying index which to the parameter set chosen by
 * cameraFacing. A rejected mode is restored to its previous index with a toast. The mode then held
 * is pushed with applyFocusMode.
 */
package jp.dalronor.ghostimagecamera;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

final class FocusChoiceListener implements DialogInterface.OnClickListener {
    final GhostCameraActivity activity;
	private final Resources resources;
	FocusChoiceListener(GhostCameraActivity activity, Resources resources) {
		this.activity = activity;
		this.resources = resources;
	}

	// 焦点モード選択ダイアログのイベントをフック
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The current index is saved so it can be restored if setFocusMode returns false.
		int oldParam = this.activity.cameraParams.get(this.activity.cameraFacing).focusModes
				.getIndex();
		if (!this.activity.cameraParams.get(this.activity.cameraFacing).setFocusMode(which)) {
			this.activity.cameraParams.get(this.activity.cameraFacing).setFocusMode(oldParam);
			Toast.makeText(this.activity,
					this.resources.getString(R.string.toast_not_implemented),
					Toast.LENGTH_SHORT).show();
		}
		// Runs after both success and rollback, so whichever focus mode is now held gets applied.
		this.activity.cameraParams.get(this.activity.cameraFacing).applyFocusMode(-1);
		dialog.dismiss();
	}
}
