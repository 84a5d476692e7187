/*
 * Applies the seek bar's progress as the current camera's zoom, on every progress change and again
 * when a drag ends.
 */
package jp.dalronor.ghostimagecamera;

import android.widget.SeekBar;

final class ParamSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final GhostCameraActivity activity;

    ParamSeekBarListener(GhostCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This runs for user and programmatic changes alike, since fromUser is not checked.
        activity.cameraParams.get(activity.cameraFacing).applyZoom(progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        activity.cameraParams.get(activity.cameraFacing).applyZoom(seekBar.getProgress());
    }
}
