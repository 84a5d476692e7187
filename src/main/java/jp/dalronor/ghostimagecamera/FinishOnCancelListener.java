package jp.dalronor.ghostimagecamera;

import android.content.DialogInterface;

/**
 * Cancel listener for the loading dialog. Backing out of loading closes the gallery screen.
 */
final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final ImageViewActivity activity;

    FinishOnCancelListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) { 
        // Finish the activity when the loading dialog is canceled.
        activity.finish();
    }
}
