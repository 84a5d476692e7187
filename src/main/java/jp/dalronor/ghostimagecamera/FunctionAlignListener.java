/*
 * When the watched animation ends, moves infoText to the right edge, directly below
 * function_layout. Start and repeat events are ignored.
 */
package jp.dalronor.ghostimagecamera;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

final class FunctionAlignListener implements Animation.AnimationListener {
    final GhostCameraActivity activity;

	FunctionAlignListener(GhostCameraActivity activity) {
		this.activity = activity;
	}

	// アニメーション開始のイベントをフック
	@Override
	public final void onAnimationStart(Animation a) {}
	
	// アニメーション終了時に情報テキストを機能レイアウトの下に配置
	@Override
	public final void onAnimationEnd(Animation a) {
		// A fresh params object replaces every earlier rule, so the ALIGN_TOP rule set by
		// PreviewAlignListener does not carry over.
		RelativeLayout.LayoutParams layCon = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// ALIGN_PARENT_RIGHT is a yes/no rule, so the id passed here only counts as a nonzero
		// "true".
		layCon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.preview_layout);
		layCon.addRule(RelativeLayout.BELOW, R.id.function_layout);
		activity.infoText.setLayoutParams(layCon);
	}
	@Override
	public final void onAnimationRepeat(Animation a) {}
}
