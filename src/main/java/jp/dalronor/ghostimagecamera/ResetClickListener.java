/*
 * Resets camera settings on a dialog click. It restarts the preview at preview size index 0,
 * reverts the stored parameters of each camera that exists, then sets overlay visibility and the
 * save button from the current camera's effect level and refreshes the info text.
 */
package jp.dalronor.ghostimagecamera;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.hardware.Camera;
import android.view.View;
import android.widget.Toast;

final class ResetClickListener implements DialogInterface.OnClickListener {
    final GhostCameraActivity activity;

    ResetClickListener(GhostCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (activity.paused)
            activity.resumeFromPause();
        activity.ghostImageView.pausePreview();
        // Index 0 selects the first entry in the camera's list of preview sizes.
        activity.cameraParams.get(activity.cameraFacing).setPreviewSize(0);
        activity.ghostImageView.setCameraParams(
                activity.cameraParams.get(activity.cameraFacing));

        if (!activity.ghostImageView.isReady()) {
            Resources res = activity.getResources();
            Toast.makeText(activity.getApplicationContext(), res.getString(R.string.not_enough_memory), Toast.LENGTH_SHORT).show();
        }

        activity.setCameraDisplayOrientation(activity.cameraParams.get(activity.cameraFacing));
        activity.ghostImageView.startPreview();

        // A negative id means the camera is absent, so only cameras that exist are reverted.
        if (activity.backFacingCameraId >= 0) {
            GhostCameraActivity.revertParams(activity, activity.cameraParams.get(Camera.CameraInfo.CAMERA_FACING_BACK));
        }
        if (activity.frontFacingCameraId >= 0) {
            GhostCameraActivity.revertParams(activity, activity.cameraParams.get(Camera.CameraInfo.CAMERA_FACING_FRONT));
        }

        // Unlike CameraModeClickListener, this compares the stored sfxLevel index with 3 rather
        // than the mapped level with 0.
        if (activity.cameraParams.get(activity.cameraFacing).sfxLevel == 3) {
            activity.ghostImageView.setImageVisibility(View.INVISIBLE);
            activity.saveButton.setEnabled(false);
        } else {
            activity.ghostImageView.setImageVisibility(View.VISIBLE);
            activity.saveButton.setEnabled(true);
        }
        activity.infoText.setText(activity.buildInfoText());
    }
}
