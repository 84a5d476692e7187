/*
 * Sets the activity's functionVisible flag to false when a watched animation ends, as the
 * counterpart of SetAnimatingFlagListener; start and repeat events do nothing.
 */
package jp.dalronor.ghostimagecamera;

import android.view.animation.Animation;

final class ClearAnimatingFlagListener implements Animation.AnimationListener {
    final GhostCameraActivity activity;

	ClearAnimatingFlagListener(GhostCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation a) {
		activity.functionVisible = false;
	}

	@Override
	public final void onAnimationRepeat(Animation a) {
	}

	@Override
	public final void onAnimationStart(Animation a) {
	}
}
