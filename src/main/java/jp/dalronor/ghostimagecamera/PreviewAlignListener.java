/*
 * When the watched animation ends, places infoText at the right edge, aligned with the top of
 * preview_layout. It is the counterpart of FunctionAlignListener, and start and repeat events do
 * nothing.
 */
package jp.dalronor.ghostimagecamera;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

final class PreviewAlignListener implements Animation.AnimationListener {
    final GhostCameraActivity activity;

	PreviewAlignListener(GhostCameraActivity activity) {
		this.activity = activity;
	}
	
	
	// アニメーション開始のイベントをフック
	@Override
	public final void onAnimationStart(Animation a) {}

	// アニメーション終了時に情報テキストをプレビューの上端に揃えて配置
	@Override
	public final void onAnimationEnd(Animation a) {
		// New params are built so that the BELOW rule set by FunctionAlignListener is dropped
		// rather than combined.
		RelativeLayout.LayoutParams layCon = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layCon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.preview_layout);
		layCon.addRule(RelativeLayout.ALIGN_TOP, R.id.preview_layout);
		activity.infoText.setLayoutParams(layCon);
	}

	// アニメーション繰り返しのイベントをフック
	@Override
	public final void onAnimationRepeat(Animation a) {}
}
