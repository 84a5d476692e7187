/*
 * On any dialog click, hides the function panel. At rotation 0 or 180 it calls hideFunctionLayout,
 * while at 90 or 270 it only makes functionLayout invisible; the clicked index is ignored.
 */
package jp.dalronor.ghostimagecamera;

import android.content.DialogInterface;
import android.view.Surface;
import android.widget.LinearLayout;

final class ModeDialogClickListener implements DialogInterface.OnClickListener {
    final GhostCameraActivity activity;

    ModeDialogClickListener(GhostCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (GhostCameraActivity.displayRotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                activity.hideFunctionLayout();
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                activity.functionLayout.setVisibility(LinearLayout.INVISIBLE);
                break;
        }
    }
}
