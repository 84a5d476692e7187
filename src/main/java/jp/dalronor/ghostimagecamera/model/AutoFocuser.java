/*
 * Camera autofocus callback that starts one more focus pass each time a pass finishes.
 */
package jp.dalronor.ghostimagecamera.model;

import android.hardware.Camera;

/**
 * オートフォーカスのcallbackメソッドの機能を持ったクラス
 *
 */
final class AutoFocuser implements Camera.AutoFocusCallback {

    /**
     * オートフォーカスが完了した場合に呼び出される
     */
    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        // The success flag is ignored, and no callback is passed, so this pass does not re-invoke
        // this class.
        camera.autoFocus(null);
    }

}
