package jp.dalronor.ghostimagecamera;

import jp.dalronor.ghostimagecamera.model.CameraParams;

/**
 * Converts the picked count into a frame interval and applies it.
 */
final class ShotCountListener implements IntValueListener {
    final GhostCameraActivity activity;

    ShotCountListener(GhostCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueChosen(int value) {
        ((CameraParams) activity.cameraParams.get(activity.cameraFacing)).setInterval(
                (100 - (value - 1)));
        activity.ghostImageView.setInterval(
                ((CameraParams) activity.cameraParams.get(activity.cameraFacing)).interval);
        activity.infoText.setText(activity.buildInfoText());
    }
}
