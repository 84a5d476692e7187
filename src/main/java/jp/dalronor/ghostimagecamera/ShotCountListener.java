/*
 * Converts a chosen count into an interval of 101 minus the count (1 gives 100, 10 gives 91) and
 * stores it for the current camera. It then passes the stored interval to the view and refreshes
 * the info text.
 */
package jp.dalronor.ghostimagecamera;

final class ShotCountListener implements IntValueListener {
    final GhostCameraActivity activity;

    ShotCountListener(GhostCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueChosen(int value) {
        activity.cameraParams.get(activity.cameraFacing).setInterval(
                (100 - (value - 1)));
        activity.ghostImageView.setInterval(
                activity.cameraParams.get(activity.cameraFacing).interval);
        activity.infoText.setText(activity.buildInfoText());
    }
}
