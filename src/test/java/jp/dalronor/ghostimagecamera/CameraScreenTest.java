/*
 * Drives GhostCameraActivity under Robolectric against the ShadowPhoneCamera shadow. It checks the
 * preview start, frame mixing, saving, pausing, camera switching, function dialogs, menus, and how
 * settings survive recreation. Each test starts from start(), which registers MediaStoreProvider
 * under the media store authority and builds a fully set up activity. resetPhone() puts the
 * shadow's static camera setup back afterwards. The helpers look up the CameraParams for the
 * current activity.cameraFacing on every call, so they follow a camera switch or a rebuilt
 * activity.
 */
package jp.dalronor.ghostimagecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import jp.dalronor.ghostimagecamera.model.CameraParams;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    private ActivityController<GhostCameraActivity> controller;
    private GhostCameraActivity activity;

    @Before
    public void start() {
        // Registered before the activity is built, so saveImage's insert has a provider to reach.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        controller = Robolectric.buildActivity(GhostCameraActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void resetPhone() {
        // Tests change the shadow's static fields (facings, cameras, busyId), which would
        // otherwise carry into the next test.
        ShadowPhoneCamera.reset();
    }

    private CameraParams params() {
        return activity.cameraParams.get(activity.cameraFacing);
    }

    /** The open camera's own parameters. */
    private Camera.Parameters device() {
        // Reads what the device accepted rather than CameraParams.parameters, so assertions see
        // the effect of push().
        return params().camera.getParameters();
    }

    private ShadowPhoneCamera shadowCamera() {
        return Shadow.extract(params().camera);
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        // Idling the main looper runs whatever the click posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    private static void frames(int count) {
        // Time advances 33 ms per count. The frame assertions assume one preview frame per step,
        // so frames(4) reaches the fourth frame, the first one mixed at interval 4.
        ShadowLooper.idleMainLooper(33L * count, TimeUnit.MILLISECONDS);
    }

    /** Red channel of the ghost image at a point of the camera's frame. */
    private int ghost(int x, int y) {
        // Child 1 is the ghost ImageView, added after the preview SurfaceView in GhostImageView's
        // constructor. Its bitmap has the preview size, so x and y are frame coordinates.
        final ImageView image = (ImageView) activity.ghostImageView.getChildAt(1);
        final Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Bits 16 to 23 of the ARGB pixel hold red.
        return (bitmap.getPixel(x, y) >> 16) & 0xFF;
    }

    private void touch(int action) {
        // Sent through dispatchTouchEvent so the view's own onTouchEvent handles it, at the point
        // (10, 10).
        activity.ghostImageView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void startOpensBackCameraAndShowsInfo() {
        // Speed(97) goes with interval 4. In each shown case speed plus interval is 101, as 50
        // plus 51 in intervalPickerSetsSpeed.
        assertEquals(2, activity.cameraParams.size());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, params().cameraInfo.facing);
        assertTrue(shadowCamera().isPreviewing());
        assertEquals("mono", device().getColorEffect());
        assertEquals("[640x480] Speed(97)", activity.infoText.getText().toString());
    }

    @Test
    public void onlyFrontCameraAtIdZeroStartsRevertsAndKeepsItsSettings() {
        // A single camera at id 0 that faces front must still be started. With no other camera,
        // the switch button stays disabled.
        ShadowPhoneCamera.facings = new int[] {Camera.CameraInfo.CAMERA_FACING_FRONT};
        ShadowPhoneCamera.cameras = new String[] {ShadowPhoneCamera.cameras[1]};
        controller = Robolectric.buildActivity(GhostCameraActivity.class).setup();
        activity = controller.get();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, params().cameraInfo.facing);
        assertTrue(shadowCamera().isPreviewing());
        assertFalse(activity.frontBackButton.isEnabled());
        // Revert is expected to put the interval back to 4. The 30 set afterwards must then
        // survive a destroy and rebuild.
        params().setInterval(30);
        menu(R.id.menu_revert);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, params().interval);
        params().setInterval(30);
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(GhostCameraActivity.class).setup().get();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, params().cameraInfo.facing);
        assertEquals(30, params().interval);
    }

    @Test
    public void cameraHeldByAnotherAppIsLeftOut() {
        // The shadow refuses to open id 1. The activity is expected to skip that camera with a
        // toast and keep the back one.
        ShadowPhoneCamera.busyId = 1;
        activity = Robolectric.buildActivity(GhostCameraActivity.class).setup().get();
        assertEquals("No front facing camera", ShadowToast.getTextOfLatestToast());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, params().cameraInfo.facing);
        assertFalse(activity.frontBackButton.isEnabled());
    }

    @Test
    public void everyIntervalthFrameIsMixedWithTheLevelsStrength() {
        // Frame 4 (interval 4) has the square at x 24..143, rows 180..299; level 2 mixes 1/4 of
        // its luma 254 into the black ghost image.
        frames(3);
        assertEquals(0, ghost(80, 240));
        frames(1);
        // Worked: a red target of 254 at level 2 gives 0 + (254 >> 2) = 63, and pixels outside the
        // square stay 0.
        assertEquals(63, ghost(80, 240));
        assertEquals(0, ghost(400, 240));
        // At level 0, toward() returns the target itself: 63 + (254 - 63) = 254. The value at x 30
        // then follows frame 8 alone.
        activity.ghostImageView.setLevel(0);
        frames(4);
        assertEquals(0, ghost(30, 240));
        assertEquals(254, ghost(80, 240));
    }

    @Test
    public void saveWritesJpegAndMediaRow() {
        // Four frames first, so the saved ghost image has been mixed once.
        frames(4);
        activity.saveButton.performClick();
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        final Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // One save gives one row in the freshly registered provider.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        final File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
        assertEquals(GhostImageView.directoryPath, file.getParent());
        // saveImage reads file.length() after closing the stream, so the row's size matches the
        // file.
        assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
        final Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The JPEG keeps the ghost bitmap's size, which is the chosen 640x480 preview.
        assertEquals(640, saved.getWidth());
        assertEquals(480, saved.getHeight());
    }

    @Test
    public void pauseStopsFramesAndSaveResumes() {
        frames(4);
        activity.pauseButton.performClick();
        assertFalse(shadowCamera().isPreviewing());
        assertFalse(activity.sfxButton.isEnabled());
        assertFalse(activity.colorEffectButton.isEnabled());
        // Eight frames of time while paused leave the ghost at the 63 mixed before the pause.
        frames(8);
        assertEquals(63, ghost(80, 240));
        activity.pauseButton.performClick();
        assertTrue(shadowCamera().isPreviewing());
        assertTrue(activity.sfxButton.isEnabled());
        // Pausing again and then saving is expected to resume the preview and clear paused.
        activity.pauseButton.performClick();
        activity.saveButton.performClick();
        assertTrue(shadowCamera().isPreviewing());
        assertFalse(activity.paused);
    }

    @Test
    public void sfxOffHidesGhostAndDisablesSave() {
        activity.sfxButton.performClick();
        // Item 3 is the last level, Off. sfxLevel stores that index, not the LevelMap value.
        shadowOf(dialog()).clickOnItem(3);
        assertEquals(3, params().sfxLevel);
        assertEquals(View.INVISIBLE, activity.ghostImageView.getChildAt(1).getVisibility());
        assertFalse(activity.saveButton.isEnabled());
        activity.sfxButton.performClick();
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(View.VISIBLE, activity.ghostImageView.getChildAt(1).getVisibility());
        assertTrue(activity.saveButton.isEnabled());
    }

    @Test
    public void frontBackSwitchesCameraAndRebuildsDialogs() {
        final Camera back = params().camera;
        activity.colorEffectButton.performClick();
        assertEquals(4, shadowOf(dialog()).getItems().length);
        activity.frontBackButton.performClick();
        // The back camera must be released before the front one is used.
        assertTrue(((ShadowPhoneCamera) Shadow.extract(back)).isReleased());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, params().cameraInfo.facing);
        assertTrue(shadowCamera().isPreviewing());
        activity.colorEffectButton.performClick();
        // The front camera's setup lists two effects, and its flash button is disabled.
        assertEquals(2, shadowOf(dialog()).getItems().length);
        assertFalse(activity.flashModeButton.isEnabled());
    }

    @Test
    public void switchingCamerasFitsTheZoomBarToTheNewCamera() {
        // Gives the front camera zoom with max-zoom 2. A new activity is built so that it reads
        // the edited setup.
        ShadowPhoneCamera.cameras[1] += ";zoom-supported=true;max-zoom=2;zoom-ratios=100,150,200;zoom=0";
        activity = Robolectric.buildActivity(GhostCameraActivity.class).setup().get();
        // Progress 4 would be out of range for the front camera, so the switch must refit the
        // bar's max and reset its progress.
        activity.zoomSeekBar.setProgress(4);
        activity.frontBackButton.performClick();
        assertEquals(2, activity.zoomSeekBar.getMax());
        assertEquals(0, activity.zoomSeekBar.getProgress());
    }

    @Test
    public void viewerButtonOpensViewer() {
        activity.viewerButton.performClick();
        assertEquals(ImageViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the viewer is expected to leave the save button disabled.
        assertFalse(activity.saveButton.isEnabled());
    }

    @Test
    public void tapShowsZoomBarAndFunctionsThenZoomBarZooms() {
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, activity.zoomSeekBar.getVisibility());
        assertEquals(View.VISIBLE, activity.functionLayout.getVisibility());
        touch(MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, activity.zoomSeekBar.getVisibility());
        assertEquals(View.INVISIBLE, activity.functionLayout.getVisibility());
        // Moving the bar pushes the zoom to the device and records it in zoomLevel.
        activity.zoomSeekBar.setProgress(3);
        assertEquals(3, device().getZoom());
        assertEquals(3, params().zoomLevel);
    }

    @Test
    public void functionChoicesReachTheCamera() {
        activity.colorEffectButton.performClick();
        // Items are chosen by list position. The asserted values follow the order of the back
        // camera's lists in the shadow's setup.
        shadowOf(dialog()).clickOnItem(3);
        assertEquals("sepia", device().getColorEffect());
        activity.flashModeButton.performClick();
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("on", device().getFlashMode());
        activity.focusModeButton.performClick();
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("macro", device().getFocusMode());
        activity.sceneModeButton.performClick();
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("night", device().getSceneMode());
        activity.whiteBalanceButton.performClick();
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("daylight", device().getWhiteBalance());
    }

    @Test
    public void refusedChoiceIsRolledBackWithToast() {
        // The device is expected to refuse this label. The test then expects a toast, the index
        // back at 0 and the device still on mono, because push() rereads its parameters.
        params().colorEffects.labels[2] = "unknown";
        activity.colorEffectButton.performClick();
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("Not supported by this camera", ShadowToast.getTextOfLatestToast());
        assertEquals(0, params().colorEffects.getIndex());
        assertEquals("mono", device().getColorEffect());
    }

    @Test
    public void singleAutofocusModeFocusesInsteadOfDialog() {
        activity.frontBackButton.performClick();
        assertTrue(activity.focusModeButton.isEnabled());
        // Clearing earlier dialogs lets the null check show that this click opened none.
        ShadowDialog.reset();
        activity.focusModeButton.performClick();
        // Here a click on the focus button is expected to start autofocus instead of opening a
        // dialog.
        assertTrue(shadowCamera().hasRequestedAutoFocus());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void imageSizesLargestFirstAndAppliedOnOkOnly() {
        menu(R.id.menu_image_size);
        assertArrayEquals(new String[] {"640x480", "640x360", "320x240", "176x144"},
                shadowOf(dialog()).getItems());
        // Cancel must leave the device at 640 wide. OK applies 320 and restarts the preview.
        dialog().getListView().setItemChecked(2, true);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(640, device().getPreviewSize().width);
        menu(R.id.menu_image_size);
        dialog().getListView().setItemChecked(2, true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(320, device().getPreviewSize().width);
        assertEquals("[320x240] Speed(97)", activity.infoText.getText().toString());
        assertTrue(shadowCamera().isPreviewing());
    }

    @Test
    public void intervalPickerSetsSpeed() {
        menu(R.id.menu_interval);
        // The picker opens at 97 for the default interval. Choosing 50 is stored as interval 51.
        assertEquals(97, ((NumberPickerDialog) dialog()).picker.getCurrent());
        ((NumberPickerDialog) dialog()).picker.setCurrent(50);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(51, params().interval);
        assertEquals("[640x480] Speed(50)", activity.infoText.getText().toString());
    }

    @Test
    public void imageQualityIsKept() {
        menu(R.id.menu_image_quality);
        ((NumberPickerDialog) dialog()).picker.setCurrent(60);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(60, activity.ghostImageView.quality);
        // The quality reaches the view and the activity's preferences under image_quality.
        assertEquals(60, activity.getPreferences(0).getInt("image_quality", 0));
    }

    @Test
    public void revertRestoresDefaultsOfBothCameras() {
        activity.colorEffectButton.performClick();
        shadowOf(dialog()).clickOnItem(3);
        // The front camera is closed here, so this call only stores the index. Revert must reset
        // it all the same.
        activity.cameraParams.get(Camera.CameraInfo.CAMERA_FACING_FRONT).setWhiteBalance(1);
        params().setInterval(20);
        menu(R.id.menu_revert);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("mono", device().getColorEffect());
        assertEquals(4, params().interval);
        assertEquals(0, activity.cameraParams.get(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .whiteBalances.getIndex());
    }

    @Test
    public void helpCloseHidesFunctionButtons() {
        touch(MotionEvent.ACTION_DOWN);
        menu(R.id.menu_help);
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Save the ghost image"));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.INVISIBLE, activity.functionLayout.getVisibility());
    }

    @Test
    public void backKeyAsksThenCloses() {
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsSurviveDestroyAndCreate() {
        activity.colorEffectButton.performClick();
        shadowOf(dialog()).clickOnItem(3);
        params().setInterval(30);
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(GhostCameraActivity.class).setup().get();
        // Index 3 and interval 30 come back after a full destroy and rebuild, and sepia is pushed
        // to the device again on open.
        assertEquals(3, params().colorEffects.getIndex());
        assertEquals("sepia", device().getColorEffect());
        assertEquals(30, params().interval);
    }

    @Test
    public void rotationKeepsStateInParcel() {
        // Flash mode is not kept in preferences, so only the parcel can bring it back.
        activity.flashModeButton.performClick();
        shadowOf(dialog()).clickOnItem(2);
        final CameraParams before = params();
        final Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        final Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel and reading it back forces a real unparcel, so the
        // restored CameraParams is a new object. The class loader lets readBundle find the app's
        // Parcelable classes.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        final Bundle restored = parcel.readBundle(CameraParams.class.getClassLoader());
        activity = Robolectric.buildActivity(GhostCameraActivity.class).setup(restored).get();
        assertNotSame(before, params());
        assertEquals(2, params().flashModes.getIndex());
        // Flash on reaches the device again, so restored choices are pushed once the camera
        // reopens.
        assertEquals("on", device().getFlashMode());
        assertEquals("[640x480] Speed(97)", activity.infoText.getText().toString());
    }

    @Test
    public void displayOrientationForBothFacings() {
        // displayRotation is static, so the finally block puts it back to ROTATION_0 for later
        // tests.
        GhostCameraActivity.displayRotation = Surface.ROTATION_90;
        try {
            activity.setCameraDisplayOrientation(params());
            // Expected degrees: rotation 90 gives 0 for both facings, and rotation 0 gives 90 for
            // the front camera.
            assertEquals(0, shadowCamera().getDisplayOrientation());
            activity.frontBackButton.performClick();
            assertEquals(0, shadowCamera().getDisplayOrientation());
            GhostCameraActivity.displayRotation = Surface.ROTATION_0;
            activity.setCameraDisplayOrientation(params());
            assertEquals(90, shadowCamera().getDisplayOrientation());
        } finally {
            GhostCameraActivity.displayRotation = Surface.ROTATION_0;
        }
    }
}
