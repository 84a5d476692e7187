/*
 * Finishes the camera activity when the dialog button it is attached to is clicked, whichever
 * button index is passed.
 */
package jp.dalronor.ghostimagecamera;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
    final GhostCameraActivity activity;

    FinishClickListener(GhostCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	activity.finish();
    }
}
