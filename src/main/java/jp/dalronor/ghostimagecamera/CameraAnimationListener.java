/*
 * Listens to an animation and, when it ends, sets the activity's zoomVisible flag to true; start
 * and repeat events do nothing.
 */
package jp.dalronor.ghostimagecamera;

import android.view.animation.Animation;

final class CameraAnimationListener implements Animation.AnimationListener {
    final GhostCameraActivity activity;

    CameraAnimationListener(GhostCameraActivity activity) {
        this.activity = activity;
    }

	@Override
	public final void onAnimationEnd(Animation animation) {
        activity.zoomVisible = true;
	}

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public final void onAnimationStart(Animation animation) {}
}
