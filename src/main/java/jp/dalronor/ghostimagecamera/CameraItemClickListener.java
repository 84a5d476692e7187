/*
 * Applies the preview size checked in a single-choice dialog to the current camera. It pauses the
 * preview, stores the new size, passes the parameters to the ghost image view, sets the display
 * orientation, restarts the preview and refreshes the info text.
 */
package jp.dalronor.ghostimagecamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.ListView;
import android.widget.Toast;

final class CameraItemClickListener implements DialogInterface.OnClickListener {
    final GhostCameraActivity activity;

    CameraItemClickListener(GhostCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AlertDialog d = (AlertDialog) dialog;
        ListView list = d.getListView();
        int newSelection = list.getCheckedItemPosition();
        // If the checked row equals the stored size index, nothing happens, so confirming the same
        // choice does not restart the preview.
        if (newSelection != activity.cameraParams.get(activity.cameraFacing).previewSizes.getIndex()) {
            if (activity.paused)
                activity.resumeFromPause();
            activity.ghostImageView.pausePreview();
            activity.cameraParams.get(activity.cameraFacing).setPreviewSize(newSelection);
            activity.ghostImageView.setCameraParams(
                    activity.cameraParams.get(activity.cameraFacing));

            // A view that is not ready only produces a toast; the orientation is still set and the
            // preview still restarts.
            if (!activity.ghostImageView.isReady()) {
                Resources res = activity.getResources();
                Toast.makeText(activity.getApplicationContext(), res.getString(R.string.not_enough_memory), Toast.LENGTH_SHORT).show();
            }

            activity.setCameraDisplayOrientation(activity.cameraParams.get(activity.cameraFacing));
            activity.ghostImageView.startPreview();
            activity.infoText.setText(activity.buildInfoText());
        }
    }
}
