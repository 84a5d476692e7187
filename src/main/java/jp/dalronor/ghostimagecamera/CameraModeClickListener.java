/*
 * Stores the chosen effect row as the current camera's sfxLevel, maps it through levelMap to the
 * view's level, and closes the dialog.
 */
package jp.dalronor.ghostimagecamera;

import android.content.DialogInterface;
import android.view.View;

final class CameraModeClickListener implements DialogInterface.OnClickListener {
    final GhostCameraActivity activity;

    CameraModeClickListener(GhostCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.cameraParams.get(activity.cameraFacing).sfxLevel = which;
        activity.ghostImageView.setLevel(GhostCameraActivity.levelMap.getValue(which));
        // A mapped level of 0 hides the overlay image and disables saving; any other level shows
        // the image and enables saving.
        if (GhostCameraActivity.levelMap.getValue(which) == 0) {
            activity.ghostImageView.setImageVisibility(View.INVISIBLE);
            activity.saveButton.setEnabled(false);
        } else {
            activity.ghostImageView.setImageVisibility(View.VISIBLE);
            activity.saveButton.setEnabled(true);
        }
        dialog.dismiss();
    }
}
