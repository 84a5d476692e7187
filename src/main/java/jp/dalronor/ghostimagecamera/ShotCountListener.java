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
        ((CameraParams) activity.cameraParams.get(activity.cameraFacing)).setFrameIntervalValue(
                (100 - (value - 1)));
        activity.ghostImageView.setFrameInterval(
                ((CameraParams) activity.cameraParams.get(activity.cameraFacing)).frameInterval);
        activity.infoText.setText(activity.buildInfoText());
    }
}
