/*
 * Sets the activity's zoomVisible flag to false when a watched animation ends; start and repeat
 * events do nothing.
 */
package jp.dalronor.ghostimagecamera;

import android.view.animation.Animation;

final class ResetBusyFlagListener implements Animation.AnimationListener {
    final GhostCameraActivity activity;

	ResetBusyFlagListener(GhostCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation a) {
		activity.zoomVisible = false;
	}

	@Override
	public final void onAnimationRepeat(Animation a) {
	}

	@Override
	public final void onAnimationStart(Animation a) {
	}
}
