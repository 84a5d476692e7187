/*
 * Handles a pick in the color effect dialog by applying index which to the parameter set chosen by
 * the activity's cameraFacing. A rejected index is rolled back and reported with a toast.
 */
package jp.dalronor.ghostimagecamera;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

final class EffectChoiceListener implements DialogInterface.OnClickListener {
    final GhostCameraActivity activity;
	private final Resources resources;
	
	
	EffectChoiceListener(GhostCameraActivity activity, Resources resources) {
		this.activity = activity;
		this.resources = resources;
	}

	// 色合い効果選択ダイアログのイベントをフック
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The current index is read before the change so it can be restored if setColorEffect
		// returns false.
		int oldParam = this.activity.cameraParams.get(this.activity.cameraFacing).colorEffects
				.getIndex();
		if (!this.activity.cameraParams.get(this.activity.cameraFacing).setColorEffect(which)) {
			this.activity.cameraParams.get(this.activity.cameraFacing).setColorEffect(oldParam);
			Toast.makeText(this.activity,
					this.resources.getString(R.string.toast_not_implemented),
					Toast.LENGTH_SHORT).show();
		}
		// The dialog closes whether the new effect was accepted or rolled back.
		dialog.dismiss();
	}
}
