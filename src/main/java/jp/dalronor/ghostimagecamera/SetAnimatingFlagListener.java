/*
 * Sets the activity's functionVisible flag to true when a watched animation ends, as the
 * counterpart of ClearAnimatingFlagListener; other animation events are ignored.
 */
package jp.dalronor.ghostimagecamera;

import android.view.animation.Animation;

final class SetAnimatingFlagListener implements Animation.AnimationListener {
    final GhostCameraActivity activity;

	SetAnimatingFlagListener(GhostCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation a) {
		activity.functionVisible = true;
	}

	@Override
	public final void onAnimationRepeat(Animation a) {
	}

	@Override
	public final void onAnimationStart(Animation a) {
	}
}
