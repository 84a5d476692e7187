/*
 * Receives the quality value chosen in a number dialog, applies it to the ghost image view, and
 * saves it under the key image_quality in the activity's private preferences.
 */
package jp.dalronor.ghostimagecamera;

import android.app.Activity;
import android.content.SharedPreferences;

final class ImageQualityListener implements IntValueListener {
    final GhostCameraActivity activity;

    ImageQualityListener(GhostCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueChosen(int value) {
        activity.ghostImageView.setQuality(value);
        
        SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("image_quality", value);
        editor.commit();
    }
}
