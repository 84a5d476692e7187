/*
 * An Android activity that shows a live camera preview through a GhostImageView overlay and lets
 * the user switch between front and back cameras, change camera settings through dialogs, pause,
 * save an image and open a viewer. Per-camera settings live in the cameraParams SparseArray, keyed
 * by facing constant, and cameraFacing selects which entry is active. onCreate builds one
 * CameraParams per facing and loads saved choices from SharedPreferences. onResume opens the
 * camera, finds a usable preview size, applies the settings, starts the preview and schedules the
 * controls to fade away, and onPause releases the camera. onDestroy writes the choices back to the
 * preferences, and dialogs are built once per id in onCreateDialog and refreshed before each
 * showing in onPrepareDialog.
 */
package jp.dalronor.ghostimagecamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import jp.dalronor.ghostimagecamera.model.CameraParams;
import jp.dalronor.ghostimagecamera.model.LevelMap;

/**
 * Besides view references, the class exposes static values (density, displayRotation, levelMap,
 * defaultColorEffect) that are readable from any class in the program. density is set in onCreate
 * and displayRotation in onResume, so code that reads them earlier sees zero.
 */
public class GhostCameraActivity extends Activity {
	/** CONSTANT  : Default value of Color Effect */
	private static final String DEFAULT_COLOR_EFFECT = Camera.Parameters.EFFECT_MONO;
	/** CONSTANT  : Default shot count */
	private static final int DEFAULT_SHOT_COUNT = 4;
	/** CONSTANT  : Default SFX level */
	private static final int DEFAULT_DSP_QUALITY = 2;
	/** CONSTANT  : Highest image quality, also the default */
	private static final int MAX_IMAGE_QUALITY = 100;
	/** CONSTANT  : Base margin of ZoomBar in dp */
	private static final int BASE_MARGIN = 16;
	/** CONSTANT  : Dialog IDs */
	private static final int DIALOG_ID_COLOR_EFFECT = 101;
	private static final int DIALOG_ID_FLASH_MODE = 102;
	private static final int DIALOG_ID_FOCUS_MODE = 103;
	private static final int DIALOG_ID_SCENE_MODE = 104;
	private static final int DIALOG_ID_WHITE_BALANCE = 105;
	private static final int DIALOG_ID_IMAGE_SIZE = 106;
	/**
	 * Each id is passed to showDialog, then matched in onCreateDialog to build the dialog and in
	 * onPrepareDialog to refresh it. A new dialog needs a distinct id and a case in both switches.
	 */
	private static final int DIALOG_ID_INTERVAL = 111;
	private static final int DIALOG_ID_SFX = 112;
	private static final int DIALOG_ID_IMAGE_QUALITY = 121;
	private static final int DIALOG_ID_REVERT = 122;
	private static final int DIALOG_ID_HELP = 123;
	private static final int DIALOG_ID_CONFIRM_CLOSE = 199;
	/** ATTRIBUTES */
	/** Manager for Audio */
	private AudioManager audioManager;
	/** Preferences */
	private SharedPreferences preferences;
	/** SoundPool for Shutter Sound */
	private SoundPool soundPool;
	/** Animation for Zoom Bar */
	private Animation fadeInAnimation;
	/** Animation for Zoom Bar */
	private Animation fadeOutAnimation;
	/** Animations for Function Layout */
	private Animation slideInAnimation;
	/** Animations for Info Text */
	private Animation infoSlideInAnimation;
	/**
	 * Both slide animations are reloaded in every onResume, and the info-text pair is loaded there
	 * only in rotations 0 and 180. Any use before that point finds null.
	 */
	private Animation slideOutAnimation;
	private Animation infoSlideOutAnimation;
	/** INTERFACES */
	FrameLayout previewLayout;
	/** Buttons */
	LinearLayout buttonLayout;
	/**
	 * These views come from the main layout in onCreate. Their enabled states are switched by
	 * pause, resume, the viewer button and applyParams.
	 */
	ImageView pauseButton;
	ImageView sfxButton;
	ImageView frontBackButton;
	ImageView viewerButton;
	ImageView saveButton;
	/**
	 * The pause button swaps between these two drawables, so its icon shows what the next press
	 * will do.
	 */
	Drawable playDrawable;
	Drawable pauseDrawable;
	/** Function Buttons */
	LinearLayout functionLayout;
	ImageView colorEffectButton;
	ImageView flashModeButton;
	ImageView focusModeButton;
	ImageView sceneModeButton;
	ImageView whiteBalanceButton;
	/**
	 * The text comes from buildInfoText. It slides in and out with the function layout only in
	 * rotations 0 and 180, where onResume places it below that layout.
	 */
	TextView infoText;
	/** Zoom Bar */
	SeekBar zoomSeekBar;
	/** Realtime Ghost Image */
	GhostImageView ghostImageView;
	/** PARAMETERS */
	/** Display Density */
	public static float density;
	/** Display Rotation */
	public static int displayRotation;
	/** SFX Levels */
	public static LevelMap levelMap = new LevelMap();
	/** Default Color Effect */
	public static String defaultColorEffect = DEFAULT_COLOR_EFFECT;
	/**
	 * Keyed by Camera.CameraInfo facing constants, not by hardware camera id, so there are at most
	 * two entries. It is rebuilt in onCreate and may be replaced from the saved Bundle in
	 * onRestoreInstanceState.
	 */
	SparseArray<CameraParams> cameraParams = null;
	/**
	 * These hold the hardware ids found in onCreate, with -1 meaning no usable camera of that
	 * facing. Most code uses them only as presence flags.
	 */
	int backFacingCameraId = -1;
	int frontFacingCameraId = -1;
	/**
	 * This selects the active entry of cameraParams. It stays -1 until onCreate reads the saved
	 * facing, and onClickCallbackFrontBack toggles it.
	 */
	int cameraFacing = -1;
	/**
	 * This is set by onClickCallbackPause, cleared by resumeFromPause and onResume, and read by
	 * the pause and save handlers.
	 */
	boolean paused = false;
	/**
	 * In the shown code, this flag and zoomVisible are cleared only by onClickCallbackViewer, so
	 * each panel is hidden at most once there.
	 */
	boolean functionVisible = true;
	/**
	 * The %s takes the current preview size label and the %d takes the speed value computed in
	 * buildInfoText.
	 */
	private String intervalFormat = "[%s] Speed(%d)";
	boolean zoomVisible = true;
	/** Sound Resource ID*/
	private int saveSoundId = 0;
	/** FUNCTIONS */
	/** Convert dp to px */
	private static int dpToPx(final int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 64 dp at
		// density 1.5 gives 96.5, which becomes 96. density must already be set by onCreate; at 0
		// every result is 0.
		return (int) (dp * density + 0.5f);
	}
	/** Revert parameters of a camera to their defaults. */
	static void revertParams(final GhostCameraActivity activity, final CameraParams params) {
		// If params is the active camera's entry, applyParams(params, false) resets it and also
		// updates the view and the zoom bar. For an inactive camera, only the set methods are
		// called, which store the default choices until that camera is opened through
		// applyParams(params, true).
		if (params == activity.cameraParams.get(activity.cameraFacing)) {
			activity.applyParams(params, false);
		} else {
			params.setColorEffect(0);
			params.setFocusMode(0);
			params.setSceneMode(0);
			params.setWhiteBalance(0);
			params.setPreviewSize(0);
			params.setZoomLevel(0);
			params.setInterval(DEFAULT_SHOT_COUNT);
			params.sfxLevel = DEFAULT_DSP_QUALITY;
		}
	}
	/**
	 * When opening, each apply method gets -1, zoom gets the stored zoomLevel, and the view
	 * receives the stored interval and SFX level. When reverting, every choice is applied at index
	 * 0, zoom and the seek bar go to 0, and interval and sfxLevel return to their defaults. In
	 * both cases the mode buttons' enabled states are then recomputed from the available lists.
	 */
	final void applyParams(final CameraParams params, final boolean isOpening) {
		if (isOpening) {
			params.applyColorEffect(-1);
			params.applyFlashMode(-1);
			params.applyFocusMode(-1);
			params.applySceneMode(-1);
			params.applyWhiteBalance(-1);
			params.applyPreviewSize(-1);
			params.applyZoom(params.zoomLevel);
			ghostImageView.setInterval(params.interval);
			ghostImageView.setLevel(levelMap.getValue(params.sfxLevel));
		} else {
			params.applyColorEffect(0);
			params.applyFocusMode(0);
			params.applySceneMode(0);
			params.applyWhiteBalance(0);
			params.applyPreviewSize(0);
			params.applyZoom(0);
			if (zoomSeekBar != null) {
				zoomSeekBar.setProgress(0);
			}
			params.setInterval(DEFAULT_SHOT_COUNT);
			params.sfxLevel = DEFAULT_DSP_QUALITY;
			ghostImageView.setInterval(params.interval);
			ghostImageView.setLevel(levelMap.getValue(params.sfxLevel));
		}
		// Update Color Effect Button Status.
		if (params.colorEffects == null || params.colorEffects.size() < 2) {
			// A list with fewer than two entries offers nothing to choose, so the button is
			// disabled. This applies to color effect, flash, scene and white balance alike.
			colorEffectButton.setEnabled(false);
		} else {
			colorEffectButton.setEnabled(true);
		}
		// Update Flash Mode Button Status.
		if (params.flashModes == null || params.flashModes.size() < 2) {
			flashModeButton.setEnabled(false);
		} else {
			flashModeButton.setEnabled(true);
		}
		// Update Focus Mode Button Status.
		if (params.focusModes == null) {
			focusModeButton.setEnabled(false);
		} else if (params.focusModes.size() > 1 || (params.focusModes.size() == 1 && params.focusModes.autoFocusSupported)) {
			focusModeButton.setEnabled(true);
		} else {
			focusModeButton.setEnabled(false);
		}
		// Update Scene Mode Button Status.
		if (params.sceneModes == null || params.sceneModes.size() < 2) {
			sceneModeButton.setEnabled(false);
		} else {
			sceneModeButton.setEnabled(true);
		}
		// Update White Balance Button Status.
		if (params.whiteBalances == null || params.whiteBalances.size() < 2) {
			whiteBalanceButton.setEnabled(false);
		} else {
			whiteBalanceButton.setEnabled(true);
		}
	}
	/**
	 * This undoes what onClickCallbackPause disabled. The mode buttons are only ever enabled here,
	 * never disabled, because pausing already turned them all off.
	 */
	final void resumeFromPause() {
		// Start Preview and Set UI to Default.
		ghostImageView.startPreview();
		// The pause icon is restored, so the next press pauses again.
		pauseButton.setImageDrawable(pauseDrawable);
		pauseButton.setEnabled(true);
		sfxButton.setEnabled(true);
		// The switch button is enabled only when both cameras were found, since otherwise there is
		// nothing to toggle to.
		if (backFacingCameraId >= 0 && frontFacingCameraId >= 0) {
			frontBackButton.setEnabled(true);
		}
		// The guards let this run even when no CameraParams exists for the current facing. In that
		// case only the basic buttons come back.
		if (cameraParams != null && cameraParams.get(cameraFacing) != null) {
			final CameraParams params = cameraParams
					.get(cameraFacing);
			if (params.colorEffects != null && params.colorEffects.size() > 1) {
				colorEffectButton.setEnabled(true);
			}
			if (params.flashModes != null && params.flashModes.size() > 1) {
				flashModeButton.setEnabled(true);
			}
			// As in applyParams, a single autofocus mode also enables the focus button.
			if (params.focusModes != null && (params.focusModes.size() > 1 || params.focusModes.autoFocusSupported)) {
				focusModeButton.setEnabled(true);
			}
			if (params.sceneModes != null && params.sceneModes.size() > 1) {
				sceneModeButton.setEnabled(true);
			}
			if (params.whiteBalances != null && params.whiteBalances.size() > 1) {
				whiteBalanceButton.setEnabled(true);
			}
		}
		paused = false;
	}
	/**
	 * This builds the zoom SeekBar only when the active camera reports hardware zoom, and leaves
	 * zoomSeekBar null otherwise, which is why callers null-check it. The bar's maximum is
	 * getMaxZoom and its start position is the stored zoomLevel.
	 */
	private void setupZoomBar() {
		// At density 2, the side margin is 32 px and the bottom margin is 64 dp, which is 128 px.
		final int sideMargin = dpToPx(BASE_MARGIN);
		final int bottomMargin = dpToPx(BASE_MARGIN * 4);
		// Reads the camera already in cameraFacing; call only after a CameraParams exists for it,
		// or get returns null.
		if (!cameraParams.get(cameraFacing).parameters
				.isZoomSupported()) {
			// Without hardware zoom no bar is created. A missing smooth zoom is only logged, and
			// the bar is still created.
			Log.d("GhostCameraActivity",
					"This camera has no hardware-zoom function.");
		} else {
			if (!cameraParams.get(cameraFacing).parameters
					.isSmoothZoomSupported()) {
				Log.d("GhostCameraActivity",
						"This camera has no smooth-zoom function.");
			}

			// This is created with this activity as its context and added over the preview inside
			// previewLayout.
			zoomSeekBar = new SeekBar(this);
			zoomSeekBar.setMax(cameraParams.get(cameraFacing).parameters
					.getMaxZoom());
			zoomSeekBar
					.setProgress(cameraParams.get(cameraFacing).zoomLevel);
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;

			// In rotations 90 and 270 the larger margin moves to the left and right and the
			// smaller one to the bottom. Any other rotation value leaves the margins at zero.
			switch (displayRotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				params.setMargins(sideMargin, 0, sideMargin, bottomMargin);
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				params.setMargins(bottomMargin, 0, bottomMargin, sideMargin);
				break;
			}
			// The listener is given this activity, and it is attached after the initial
			// setProgress, so that call is not reported to it.
			previewLayout.addView(zoomSeekBar, params);
			zoomSeekBar
					.setOnSeekBarChangeListener(new ParamSeekBarListener(this));
		}
	}
	/**
	 * This needs an active CameraParams with previewSizes; it has no null checks of its own.
	 */
	final String buildInfoText() {
		final CameraParams params = cameraParams
				.get(cameraFacing);
		// The label shown is the one at the currently selected preview size index.
		final String sizeLabel = params.previewSizes.labels[params.previewSizes.getIndex()];
		// Speed is 101 minus the interval, so the default interval of 4 shows as 97, and an
		// interval of 100 shows as 1. onPrepareDialog uses the same transform for the interval
		// picker.
		final int speed = (100 - params.interval) + 1;
		return String.format(this.intervalFormat, sizeLabel, speed);
	}
	/** Show or Hide ZoomBar */
	public final void updateZoomBarVisibility() {
		// The bar fades in only if the active camera has zoomRatios and the bar is not already
		// shown. Without zoomRatios, an existing bar is hidden at once with no animation. The show
		// branch needs setupZoomBar to have created the bar for any camera with zoomRatios.
		if (cameraParams != null && cameraParams.get(cameraFacing) != null) {
			if (cameraParams != null
					&& cameraParams.get(cameraFacing) != null
					&& cameraParams.get(cameraFacing).zoomRatios != null) {
				// isShown also checks the ancestors, so a hidden parent lets the fade-in run
				// again.
				if (!zoomSeekBar.isShown()) {
					// Start Animation to Show ZoomBar.
					zoomSeekBar.clearAnimation();
					zoomSeekBar.startAnimation(fadeInAnimation);
					zoomSeekBar.setVisibility(View.VISIBLE);
				}
			} else if (zoomSeekBar != null) {
				// This Camera has no Zoom Function.
				zoomSeekBar.clearAnimation();
				zoomSeekBar.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * This is marked for Gingerbread because it reads Camera.CameraInfo. The same angle goes to
	 * the camera and to GhostImageView, so the overlay is rotated to match the preview.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public final void setCameraDisplayOrientation(final CameraParams params) {
		// The display rotation constant is converted to degrees. Any unknown value leaves this at
		// 0.
		int degrees = 0;
		switch (displayRotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		// For the front camera, the sensor angle and the display angle are added, and the result
		// is mirrored. With orientation 270 and rotation 90, (270+90)%360 gives 0, and the mirror
		// keeps it at 0.
		if (params.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (params.cameraInfo.orientation + degrees) % 360;
			// On these models, in portrait, a further 180 degrees is added before mirroring.
			if (Build.MODEL.equals("SH-12C") || Build.MODEL.equals("IS12SH") || Build.MODEL.equals("GT-I9000") || Build.MODEL.equals("X06HT")) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					result = (params.cameraInfo.orientation + degrees + 180) % 360;
				}
			}
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (params.cameraInfo.orientation - degrees + 360) % 360;
		}
		// For the back camera, the display angle is subtracted. With orientation 90 and rotation
		// 90, (90-90+360)%360 gives 0; at rotation 0 it gives 90.
		params.camera.setDisplayOrientation(result);
		ghostImageView.setOrientation(result);
	}
	/**
	 * The 8000 ms start offset holds the bar for about eight seconds before it fades. Visibility
	 * is set to INVISIBLE at once, but a view with a running animation keeps being drawn until
	 * that animation ends.
	 */
	public final void hideZoomBar() {
		// Start Animation to Hide ZoomBar.
		if (zoomSeekBar != null && zoomSeekBar.isShown()) {
			// Clearing any running fade first stops an earlier fade-in or fade-out from clashing
			// with the new one.
			zoomSeekBar.clearAnimation();
			fadeOutAnimation.setStartOffset(8000);
			zoomSeekBar.startAnimation(fadeOutAnimation);
			zoomSeekBar.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * This only acts while the layout is hidden. The info text slides in with it only in rotations
	 * 0 and 180, matching where onResume positions that text.
	 */
	public final void showFunctionLayout() {
		if (!functionLayout.isShown()) {
			functionLayout.clearAnimation();
			functionLayout.startAnimation(slideInAnimation);
			functionLayout.setVisibility(View.VISIBLE);
			switch (displayRotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				infoText.clearAnimation();
				infoText.startAnimation(infoSlideInAnimation);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * The function layout and the info text follow the same delayed-hide pattern as hideZoomBar.
	 */
	public final void hideFunctionLayout() {
		if (functionLayout.isShown()) {
			functionLayout.clearAnimation();
			slideOutAnimation.setStartOffset(8000);
			functionLayout.startAnimation(slideOutAnimation);
			functionLayout.setVisibility(View.INVISIBLE);
			switch (displayRotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				infoText.clearAnimation();
				// 8100 against 8000 makes the info text start sliding out 100 ms after the
				// function layout.
				infoSlideOutAnimation.setStartOffset(8100);
				infoText.startAnimation(infoSlideOutAnimation);
				break;
			default:
				break;
			}
		}
	}
	/** OVERRIDE : Callback */
	/** Callback when "Back" button was pressed. Ask to close this activity. */
	@Override
	public void onBackPressed() {
		// The default back action is replaced by a confirmation dialog whose positive button uses
		// a FinishClickListener.
		showDialog(DIALOG_ID_CONFIRM_CLOSE);
	}
	/** Callbacks for Buttons */
	public void onClickCallbackColorEffect(final View v) {
		// The list in this dialog comes from the active camera at creation time.
		// onClickCallbackFrontBack removes it so that it is rebuilt for the other camera.
		showDialog(DIALOG_ID_COLOR_EFFECT);
	}
	public void onClickCallbackFlash(final View v) {
		showDialog(DIALOG_ID_FLASH_MODE);
	}
	public void onClickCallbackFocus(final View v) {
		// The focus button is enabled only when focusModes is non-null. With exactly one
		// autofocus-capable mode, a tap calls autoFocus; otherwise it opens the mode list.
		if (cameraParams.get(cameraFacing).focusModes.size() == 1
				&& cameraParams.get(cameraFacing).focusModes.autoFocusSupported) {
			cameraParams.get(cameraFacing).autoFocus();
		} else {
			showDialog(DIALOG_ID_FOCUS_MODE);
		}
	}
	public void onClickCallbackFrontBack(final View v) {
		// The current camera is released before the facing changes, and the other camera is opened
		// afterward.
		ghostImageView.releaseCamera();
		// These dialogs hold label lists and listeners taken from the previous camera. Removing
		// them makes onCreateDialog build them again for the new camera; otherwise showDialog
		// would reuse the stale lists. The quality, revert, help and close dialogs do not depend
		// on the camera and are kept.
		removeDialog(DIALOG_ID_COLOR_EFFECT);
		removeDialog(DIALOG_ID_FLASH_MODE);
		removeDialog(DIALOG_ID_FOCUS_MODE);
		removeDialog(DIALOG_ID_SCENE_MODE);
		removeDialog(DIALOG_ID_WHITE_BALANCE);
		removeDialog(DIALOG_ID_IMAGE_SIZE);
		removeDialog(DIALOG_ID_INTERVAL);
		removeDialog(DIALOG_ID_SFX);
		// Any value other than the front facing, including -1, switches to the front camera.
		if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		} else {
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		final CameraParams params = cameraParams
				.get(cameraFacing);
		// This assumes an entry exists for the new facing. The button is enabled only when both
		// cameras were found.
		params.open();
		// Try preview sizes from the selected one until one can be used.
		for (int i = params.previewSizes.getIndex(); i < params.previewSizes.size(); i++) {
			params.previewSizes.setIndex(i);
			ghostImageView.setCameraParams(params);
			if (ghostImageView.isReady()) {
				setCameraDisplayOrientation(params);
				applyParams(params, true);
				ghostImageView.startPreview();
				// The stored zoom level is restored on the seek bar and the camera. If the
				// previous camera had no zoom, setupZoomBar creates the bar for the first time
				// here.
				final int position = params.zoomLevel;
				if (cameraParams != null
						&& cameraParams.get(cameraFacing) != null
						&& cameraParams.get(cameraFacing).zoomRatios != null) {
					if (position >= 0) {
						// setupZoomBar reads cameraFacing, which already holds the new facing at
						// this point.
						if (zoomSeekBar == null) {
							setupZoomBar();
						}
						zoomSeekBar.setMax(params.parameters.getMaxZoom());
						zoomSeekBar.setProgress(position);
						params.applyZoom(position);
					}
				} else if (zoomSeekBar != null) {
					// This Camera has no Zoom Function.
					zoomSeekBar.clearAnimation();
					zoomSeekBar.setVisibility(View.INVISIBLE);
				}
				infoText.setText(buildInfoText());
				return;
			}
		}
		// This is reached only when no preview size from the stored index to the end of the list
		// left the view ready. The activity shows an out-of-memory toast and closes.
		Toast.makeText(this, getResources().getString(R.string.not_enough_memory), Toast.LENGTH_SHORT).show();
		finish();
	}
	/**
	 * While paused, every control that would change the camera is disabled. The save and viewer
	 * buttons stay enabled, and saving resumes the preview.
	 */
	public void onClickCallbackPause(final View v) {
		// Start or Stop Preview and update UI.
		if (paused) {
			resumeFromPause();
		} else {
			// The pause button then shows the play icon, so the next press resumes.
			ghostImageView.pausePreview();
			pauseButton.setImageDrawable(playDrawable);
			sfxButton.setEnabled(false);
			frontBackButton.setEnabled(false);
			colorEffectButton.setEnabled(false);
			flashModeButton.setEnabled(false);
			focusModeButton.setEnabled(false);
			sceneModeButton.setEnabled(false);
			whiteBalanceButton.setEnabled(false);
			paused = true;
		}
	}
	/**
	 * This plays a shutter sound, or shows a toast when no sound was loaded or the notification
	 * volume is zero. It then saves the image and resumes the preview if it was paused.
	 */
	public void onClickCallbackSave(final View v) {
		final int volume = audioManager
				.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		// A saveSoundId of 0 means onCreate found no click file, so the toast is the only
		// feedback.
		if (saveSoundId == 0 || volume == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.toast_save_image),
					Toast.LENGTH_SHORT).show();
		} else {
			soundPool.play(saveSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
		}
		// The save runs before the resume, so a paused frame is saved before the preview restarts.
		ghostImageView.saveImage();
		if (paused) {
			resumeFromPause();
		}
	}
	public void onClickCallbackScene(final View v) {
		showDialog(DIALOG_ID_SCENE_MODE);
	}
	public void onClickCallbackSfx(final View v) {
		showDialog(DIALOG_ID_SFX);
	}
	/**
	 * The buttons are disabled while the viewer opens. onResume re-enables the sfx, viewer and
	 * save buttons and sets the front/back button when this activity returns.
	 */
	public void onClickCallbackViewer(final View v) {
		sfxButton.setEnabled(false);
		frontBackButton.setEnabled(false);
		viewerButton.setEnabled(false);
		saveButton.setEnabled(false);
		// The zoom bar and the function layout get the same delayed hide as onResume. The flags
		// make sure this happens at most once.
		if (zoomSeekBar != null && zoomVisible) {
			zoomSeekBar.clearAnimation();
			fadeOutAnimation.setStartOffset(8000);
			zoomSeekBar.startAnimation(fadeOutAnimation);
			zoomSeekBar.setVisibility(View.INVISIBLE);
			zoomVisible = false;
		}
		if (functionVisible) {
			functionLayout.clearAnimation();
			slideOutAnimation.setStartOffset(8000);
			functionLayout.startAnimation(slideOutAnimation);
			functionLayout.setVisibility(View.INVISIBLE);
			functionVisible = false;
		}
		// This is an explicit intent naming the viewer activity class in this package, so no
		// intent resolution is involved.
		final Intent viewerIntent = new Intent();
		viewerIntent.setClassName("jp.dalronor.ghostimagecamera",
				"jp.dalronor.ghostimagecamera.ImageViewActivity");
		startActivity(viewerIntent);
	}
	public void onClickCallbackWhiteBalance(final View v) {
		showDialog(DIALOG_ID_WHITE_BALANCE);
	}
	/** Called when Activity is created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The title feature must be requested before setContentView, or Android throws an
		// exception.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		final Resources r = getResources();
		playDrawable = r.getDrawable(R.drawable.ic_btn_play);
		pauseDrawable = r.getDrawable(R.drawable.ic_btn_pause);
		// density must be set before any dpToPx call, which happens in setupZoomBar from onResume.
		density = r.getDisplayMetrics().density;
		previewLayout = (FrameLayout) findViewById(R.id.preview_layout);
		// The overlay view is created in code and fills the preview layout. It must exist before
		// the preference values below are pushed into it.
		ghostImageView = new GhostImageView(this);
		previewLayout.addView(ghostImageView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
		pauseButton = (ImageView) findViewById(R.id.button_pause);
		sfxButton = (ImageView) findViewById(R.id.button_sfx);
		frontBackButton = (ImageView) findViewById(R.id.button_front_back);
		viewerButton = (ImageView) findViewById(R.id.button_viewer);
		saveButton = (ImageView) findViewById(R.id.button_save);
		functionLayout = (LinearLayout) findViewById(R.id.function_layout);
		colorEffectButton = (ImageView) findViewById(R.id.dialog_title_color_effect);
		flashModeButton = (ImageView) findViewById(R.id.dialog_title_flash_mode);
		focusModeButton = (ImageView) findViewById(R.id.dialog_title_focus_mode);
		sceneModeButton = (ImageView) findViewById(R.id.dialog_title_scene_mode);
		whiteBalanceButton = (ImageView) findViewById(R.id.dialog_title_white_balance);
		infoText = (TextView) findViewById(R.id.info01);
		pauseButton.setEnabled(true);
		// Only the last camera of each facing is kept. A CameraParams that fails to build is
		// logged, and its id is not recorded.
		final int camerasNum = Camera.getNumberOfCameras();
		// When a CameraParams fails to build, only the error is logged; the camera's id stays -1,
		// so the rest of the activity treats it as absent.
		cameraParams = new SparseArray();
		for (int i = 0; i < camerasNum; i++) {
			final Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				try {
					cameraParams.put(info.facing, new CameraParams(this, i));
					backFacingCameraId = i;
				} catch (final RuntimeException e) {
					Log.e("GhostCameraActivity",
							"[RuntimeException] onCreate() : no Back Facing Camera",
							e);
				}
			} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				try {
					cameraParams.put(info.facing, new CameraParams(this, i));
					frontFacingCameraId = i;
				} catch (final RuntimeException e) {
					Log.e("GhostCameraActivity",
							"[RuntimeException] onCreate() : no Front Facing Camera",
							e);
				}
			}
		}
		// finish only schedules the activity to close; the rest of onCreate still runs, so later
		// steps check the id flags themselves.
		if (backFacingCameraId < 0 && frontFacingCameraId < 0) {
			Toast.makeText(this, r.getString(R.string.no_camera),
					Toast.LENGTH_SHORT).show();
			finish();
		}
		// Missing front or back cameras are reported with a long toast, but the activity continues
		// with the camera that was found.
		if (frontFacingCameraId < 0) {
			Toast.makeText(this, r.getString(R.string.no_ffc),
					Toast.LENGTH_LONG).show();
		}
		if (backFacingCameraId < 0) {
			Toast.makeText(this, r.getString(R.string.no_bfc),
					Toast.LENGTH_LONG).show();
		}
		// These preferences are private to this activity. onDestroy writes them back under the
		// same keys.
		preferences = getPreferences(MODE_PRIVATE);
		int defaultFacing;
		// The default facing prefers the back camera when both exist.
		if (backFacingCameraId >= 0) {
			defaultFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		} else if (frontFacingCameraId >= 0) {
			defaultFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else {
			// With no camera at all, a value is still assigned so cameraFacing is defined, even
			// though the activity is closing.
			finish();
			defaultFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		// The saved facing falls back to the facing of the camera found, back first.
		cameraFacing = preferences.getInt("camera_facing", defaultFacing);
		// Quality defaults to 100, the highest value.
		ghostImageView
				.setQuality(preferences.getInt("image_quality", MAX_IMAGE_QUALITY));
		// Settings use a per-facing key prefix. Flash mode is always reset to index 0 at launch
		// and is not saved in onDestroy.
		if (backFacingCameraId >= 0) {
			final CameraParams params = cameraParams
					.get(Camera.CameraInfo.CAMERA_FACING_BACK);
			params.setColorEffect(preferences.getInt("bfc_color_effect", 0));
			params.setFlashMode(0);
			params.setFocusMode(preferences.getInt("bfc_focus_mode", 0));
			params.setSceneMode(preferences.getInt("bfc_scene_mode", 0));
			params.setWhiteBalance(preferences.getInt("bfc_white_balance", 0));
			params.setPreviewSize(preferences.getInt("bfc_preview_size", 0));
			params.setZoomLevel(preferences.getInt("bfc_zoom", 0));
			params.setInterval(preferences.getInt("bfc_interval", DEFAULT_SHOT_COUNT));
			params.sfxLevel = preferences.getInt("bfc_sfx_level", DEFAULT_DSP_QUALITY);
			// When both cameras exist, the front camera's values set next overwrite these in the
			// view. onResume then applies the active camera's values again through applyParams.
			ghostImageView.setInterval(params.interval);
			ghostImageView.setLevel(levelMap.getValue(params.sfxLevel));
		}
		// This mirrors the back-camera block above, reading the keys with the front prefix.
		if (frontFacingCameraId >= 0) {
			final CameraParams params = cameraParams
					.get(Camera.CameraInfo.CAMERA_FACING_FRONT);
			params.setColorEffect(preferences.getInt("ffc_color_effect", 0));
			params.setFlashMode(0);
			params.setFocusMode(preferences.getInt("ffc_focus_mode", 0));
			params.setSceneMode(preferences.getInt("ffc_scene_mode", 0));
			params.setWhiteBalance(preferences.getInt("ffc_white_balance", 0));
			params.setPreviewSize(preferences.getInt("ffc_preview_size", 0));
			params.setZoomLevel(preferences.getInt("ffc_zoom", 0));
			params.setInterval(preferences.getInt("ffc_interval", DEFAULT_SHOT_COUNT));
			params.sfxLevel = preferences.getInt("ffc_sfx_level", DEFAULT_DSP_QUALITY);
			ghostImageView.setInterval(params.interval);
			ghostImageView.setLevel(levelMap.getValue(params.sfxLevel));
		}
		// The notification stream volume is read on every save to decide between the sound and the
		// toast.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The shutter sound is loaded only if this system sound file exists. Otherwise soundPool
		// stays null and saveSoundId stays 0.
		if (new File("/system/media/audio/ui/camera_click.ogg").exists()) {
			// The pool allows one stream at a time on the notification channel. It is released in
			// onDestroy.
			soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
			saveSoundId = soundPool.load(
					"/system/media/audio/ui/camera_click.ogg", 0);
		}
		// Both fade animations are loaded once and reused by every show or hide of the zoom bar.
		// Each listener is given this activity.
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeInAnimation.setAnimationListener(new CameraAnimationListener(this));
		fadeOutAnimation.setAnimationListener(new ResetBusyFlagListener(this));
	}
	/** Create Dialogs */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Android calls this once per id and caches the result until removeDialog. Each list
		// dialog starts with no checked item (-1), and onPrepareDialog checks the current choice
		// before each showing.
		Dialog dialog = null;
		final Resources r = getResources();
		switch (id) {
		case DIALOG_ID_COLOR_EFFECT: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_title_color_effect));
			// The choice listeners for the five camera modes are built with this activity and its
			// Resources.
			builder.setSingleChoiceItems(
					cameraParams.get(cameraFacing).colorEffects.labels,
					-1, new EffectChoiceListener(this, r));
			dialog = builder.create();
			break;
		}
		case DIALOG_ID_FLASH_MODE: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_title_flash_mode));
			builder.setSingleChoiceItems(
					cameraParams.get(cameraFacing).flashModes.labels,
					-1, new FlashChoiceListener(this, r));
			dialog = builder.create();
			break;
		}
		case DIALOG_ID_FOCUS_MODE: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_title_focus_mode));
			builder.setSingleChoiceItems(
					cameraParams.get(cameraFacing).focusModes.labels,
					-1, new FocusChoiceListener(this, r));
			dialog = builder.create();
			break;
		}
		case DIALOG_ID_SCENE_MODE: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_title_scene_mode));
			builder.setSingleChoiceItems(
					cameraParams.get(cameraFacing).sceneModes.labels,
					-1, new SceneChoiceListener(this, r));
			dialog = builder.create();
			break;
		}
		case DIALOG_ID_WHITE_BALANCE: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_title_white_balance));
			builder.setSingleChoiceItems(
					cameraParams.get(cameraFacing).whiteBalances.labels,
					-1, new WhiteBalanceChoiceListener(this, r));
			dialog = builder.create();
			break;
		}
		// In the image size dialog, tapping an item only moves the check. The change takes effect
		// through the positive button's CameraItemClickListener, and the negative button just
		// dismisses.
		case DIALOG_ID_IMAGE_SIZE: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_title_image_size))
					.setSingleChoiceItems(
							cameraParams.get(cameraFacing).previewSizes.labels,
							-1, null)
					.setCancelable(true)
					.setNegativeButton(R.string.dialog_btn_negative, null)
					.setPositiveButton(R.string.dialog_btn_positive,
							new CameraItemClickListener(this));
			dialog = builder.create();
			break;
		}
		case DIALOG_ID_INTERVAL:
			// The interval picker works in speed units from 1 to 100, which onPrepareDialog
			// converts from the stored interval as 101 minus interval.
			dialog = new NumberPickerDialog(this);
			dialog.setTitle(getString(R.string.dialog_title_interval));
			((NumberPickerDialog) dialog).picker.setRange(1, 100);
			((NumberPickerDialog) dialog)
					.setValueListener(new ShotCountListener(this));
			break;
		case DIALOG_ID_SFX: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_title_level))
					.setCancelable(true)
					.setSingleChoiceItems(levelMap.labels, -1,
							new CameraModeClickListener(this));
			dialog = builder.create();
			break;
		}
		case DIALOG_ID_IMAGE_QUALITY:
			// Image quality can be picked from 10 up to MAX_IMAGE_QUALITY.
			dialog = new NumberPickerDialog(this);
			dialog.setTitle(getString(R.string.dialog_title_image_quality));
			((NumberPickerDialog) dialog).picker.setRange(10, MAX_IMAGE_QUALITY);
			((NumberPickerDialog) dialog)
					.setValueListener(new ImageQualityListener(this));
			break;
		// A revert is confirmed through a ResetClickListener on the positive button.
		case DIALOG_ID_REVERT: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_title_revert)
					.setCancelable(true)
					.setNegativeButton(R.string.label_revert_negative, null)
					.setPositiveButton(R.string.label_revert_positive,
							new ResetClickListener(this));
			dialog = builder.create();
			break;
		}
		// The help text is an HTML resource whose images are supplied by ButtonImageGetter.
		case DIALOG_ID_HELP: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.dialog_title_help)
					.setMessage(Html.fromHtml(getString(R.string.html_help),
							new ButtonImageGetter(this), null))
					.setCancelable(true)
					.setNeutralButton(R.string.label_help_close,
							new ModeDialogClickListener(this));
			dialog = builder.create();
			break;
		}
		// This dialog is opened by onBackPressed. Its negative button only dismisses it.
		case DIALOG_ID_CONFIRM_CLOSE: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_title_confirm_close)
					.setNegativeButton(R.string.label_revert_negative, null)
					.setPositiveButton(R.string.label_revert_positive,
							new FinishClickListener(this));
			dialog = builder.create();
			break;
		}
		default:
			break;
		}
		return dialog;
	}
	/** Create Settings Menu */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The options menu's items are handled in onOptionsItemSelected.
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}
	/** Call when UI was Destroyed. Save State of UI. */
	@Override
	public void onDestroy() {
		// Choices are saved here rather than in onPause, so they persist only when the activity is
		// destroyed.
		preferences = getPreferences(MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		// The facing and quality are always written. The per-camera blocks run only for cameras
		// that were found.
		editor.putInt("camera_facing", cameraFacing);
		editor.putInt("image_quality", ghostImageView.quality);
		if (backFacingCameraId >= 0) {
			final CameraParams params = cameraParams
					.get(Camera.CameraInfo.CAMERA_FACING_BACK);
			// Each choice list is saved only when that list exists, so a missing list keeps its
			// old stored value. Zoom is saved only when the camera has zoomRatios.
			if (params.colorEffects != null) {
				editor.putInt("bfc_color_effect", params.colorEffects.getIndex());
			}
			if (params.focusModes != null) {
				editor.putInt("bfc_focus_mode", params.focusModes.getIndex());
			}
			if (params.sceneModes != null) {
				editor.putInt("bfc_scene_mode", params.sceneModes.getIndex());
			}
			if (params.whiteBalances != null) {
				editor.putInt("bfc_white_balance", params.whiteBalances.getIndex());
			}
			if (params.previewSizes != null) {
				editor.putInt("bfc_preview_size", params.previewSizes.getIndex());
			}
			if (params.zoomRatios != null) {
				editor.putInt("bfc_zoom", params.zoomLevel);
			}
			// The interval and SFX level are always written, whatever the camera supports.
			editor.putInt("bfc_interval", params.interval);
			editor.putInt("bfc_sfx_level", params.sfxLevel);
		}
		if (frontFacingCameraId >= 0) {
			final CameraParams params = cameraParams
					.get(Camera.CameraInfo.CAMERA_FACING_FRONT);
			if (params.colorEffects != null) {
				editor.putInt("ffc_color_effect", params.colorEffects.getIndex());
			}
			if (params.focusModes != null) {
				editor.putInt("ffc_focus_mode", params.focusModes.getIndex());
			}
			if (params.sceneModes != null) {
				editor.putInt("ffc_scene_mode", params.sceneModes.getIndex());
			}
			if (params.whiteBalances != null) {
				editor.putInt("ffc_white_balance", params.whiteBalances.getIndex());
			}
			if (params.previewSizes != null) {
				editor.putInt("ffc_preview_size", params.previewSizes.getIndex());
			}
			if (params.zoomRatios != null) {
				editor.putInt("ffc_zoom", params.zoomLevel);
			}
			editor.putInt("ffc_interval", params.interval);
			editor.putInt("ffc_sfx_level", params.sfxLevel);
		}
		// commit writes the preferences synchronously, before the sound pool is released and the
		// activity is torn down.
		editor.commit();
		// soundPool is null when the click file was absent, hence the check.
		if (soundPool != null) {
			soundPool.release();
		}
		super.onDestroy();
	}
	/** Call when select a menu item. */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handled items return true. Unknown ids go to the superclass.
		switch (item.getItemId()) {
		case R.id.menu_image_size:
			showDialog(DIALOG_ID_IMAGE_SIZE);
			break;
		case R.id.menu_interval:
			showDialog(DIALOG_ID_INTERVAL);
			break;
		case R.id.menu_image_quality:
			showDialog(DIALOG_ID_IMAGE_QUALITY);
			break;
		case R.id.menu_revert:
			showDialog(DIALOG_ID_REVERT);
			break;
		case R.id.menu_help:
			// In rotations 90 and 270, the function layout is slid in before the help dialog
			// opens.
			switch (displayRotation) {
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				showFunctionLayout();
				break;
			default:
				break;
			}
			showDialog(DIALOG_ID_HELP);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	@Override
	public void onPause() {
		// The camera is released on every pause. onResume opens it again through
		// CameraParams.open.
		ghostImageView.releaseCamera();
		super.onPause();
	}
	/** Prepare Dialog */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		// This runs before every showing of a cached dialog, so the checked item follows the
		// active camera's current index even after settings change elsewhere.
		switch (id) {
		case DIALOG_ID_COLOR_EFFECT:
			((AlertDialog) dialog)
					.getListView()
					.setItemChecked(
							cameraParams.get(cameraFacing).colorEffects
									.getIndex(), true);
			break;
		case DIALOG_ID_FLASH_MODE:
			((AlertDialog) dialog)
					.getListView()
					.setItemChecked(
							cameraParams.get(cameraFacing).flashModes
									.getIndex(), true);
			break;
		case DIALOG_ID_FOCUS_MODE:
			((AlertDialog) dialog)
					.getListView()
					.setItemChecked(
							cameraParams.get(cameraFacing).focusModes
									.getIndex(), true);
			break;
		case DIALOG_ID_SCENE_MODE:
			((AlertDialog) dialog)
					.getListView()
					.setItemChecked(
							cameraParams.get(cameraFacing).sceneModes
									.getIndex(), true);
			break;
		case DIALOG_ID_WHITE_BALANCE:
			((AlertDialog) dialog)
					.getListView()
					.setItemChecked(
							cameraParams.get(cameraFacing).whiteBalances
									.getIndex(), true);
			break;
		case DIALOG_ID_IMAGE_SIZE:
			((AlertDialog) dialog)
					.getListView()
					.setItemChecked(
							cameraParams.get(cameraFacing).previewSizes
									.getIndex(), true);
			break;
		// The stored interval is shown as speed: 101 minus interval, so an interval of 4 shows as
		// 97.
		case DIALOG_ID_INTERVAL:
			((NumberPickerDialog) dialog).picker
					.setCurrent((100 - cameraParams
							.get(cameraFacing).interval) + 1);
			break;
		// The SFX list is checked at sfxLevel itself, so levels are positions in levelMap.labels.
		case DIALOG_ID_SFX:
			((AlertDialog) dialog).getListView().setItemChecked(
					cameraParams.get(cameraFacing).sfxLevel, true);
			break;
		// The quality picker shows the value saved in the preferences, with 100 when none has been
		// saved.
		case DIALOG_ID_IMAGE_QUALITY:
			((NumberPickerDialog) dialog).picker.setCurrent(preferences
					.getInt("image_quality", MAX_IMAGE_QUALITY));
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}
	/** Restore State of Activity */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		// This runs after onCreate and before onResume, so the values read here replace the ones
		// onCreate computed. The defaults apply only when a key is missing.
		super.onRestoreInstanceState(savedInstanceState);
		backFacingCameraId = savedInstanceState.getInt("mBackFacingCameraId",
				0);
		frontFacingCameraId = savedInstanceState.getInt("mFrontFacingCameraId",
				1);
		cameraFacing = savedInstanceState
				.getInt("mCameraFacing", Camera.CameraInfo.CAMERA_FACING_BACK);
		// The array is replaced by the parcelled copy written in onSaveInstanceState, which needs
		// CameraParams to be Parcelable.
		cameraParams = savedInstanceState
				.getSparseParcelableArray("mParameters");
	}
	@Override
	public void onResume() {
		super.onResume();
		// This needs an entry for cameraFacing, set in onCreate or restored from the Bundle.
		final CameraParams params = cameraParams
				.get(cameraFacing);
		params.open();
		// The rotation is read before any orientation or margin calculation below that depends on
		// it.
		displayRotation = getWindowManager().getDefaultDisplay().getRotation();
		// The slide animations are reloaded here, so their listeners and offsets are fresh on each
		// resume.
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in);
		slideOutAnimation = AnimationUtils
				.loadAnimation(this, R.anim.slide_out);
		slideInAnimation.setAnimationListener(new SetAnimatingFlagListener(
				this));
		slideOutAnimation.setAnimationListener(new ClearAnimatingFlagListener(
				this));
		// Try preview sizes from the selected one until one can be used.
		for (int i = params.previewSizes.getIndex(); i < params.previewSizes.size(); i++) {
			// Starting at the stored size, each candidate is tried in turn. The index stays at the
			// first size that works, and onDestroy saves it.
			params.previewSizes.setIndex(i);
			ghostImageView.setCameraParams(params);
			// On the first size that leaves the view ready, the orientation is set, the stored
			// settings are applied, the preview starts and the controls are reset.
			if (ghostImageView.isReady()) {
				setCameraDisplayOrientation(params);
				applyParams(params, true);
				ghostImageView.startPreview();
				// applyParams already set this level. It is pushed to the view again after
				// startPreview.
				ghostImageView.setLevel(levelMap.getValue(params.sfxLevel));
				pauseButton.setImageDrawable(pauseDrawable);
				sfxButton.setEnabled(true);
				// The front/back button is enabled only when both cameras exist and is explicitly
				// disabled otherwise.
				if (backFacingCameraId >= 0 && frontFacingCameraId >= 0) {
					frontBackButton.setEnabled(true);
				} else {
					frontBackButton.setEnabled(false);
				}
				viewerButton.setEnabled(true);
				// An SFX level of 3 hides the overlay image and disables saving. Any other level
				// shows it and allows saving.
				if (params.sfxLevel == 3) {
					ghostImageView.setImageVisibility(View.INVISIBLE);
					saveButton.setEnabled(false);
				} else {
					ghostImageView.setImageVisibility(View.VISIBLE);
					saveButton.setEnabled(true);
				}
				paused = false;
				// The zoom bar is created on the first resume only. It is still null afterward if
				// the camera has no zoom.
				if (zoomSeekBar == null) {
					setupZoomBar();
				}
				// Both panels start visible and are hidden after an 8000 ms delay on each resume.
				if (zoomSeekBar != null) {
					fadeOutAnimation.setStartOffset(8000);
					zoomSeekBar.startAnimation(fadeOutAnimation);
					zoomSeekBar.setVisibility(View.INVISIBLE);
				}
				slideOutAnimation.setStartOffset(8000);
				functionLayout.startAnimation(slideOutAnimation);
				functionLayout.setVisibility(View.INVISIBLE);
				// In rotations 0 and 180, the info text is anchored at the right edge, below the
				// function layout, and gets its own slide animations.
				switch (displayRotation) {
				case Surface.ROTATION_0:
				case Surface.ROTATION_180:
					final RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							R.id.preview_layout);
					infoParams.addRule(RelativeLayout.BELOW, R.id.function_layout);
					infoText.setLayoutParams(infoParams);
					// The info text reuses the slide animation resources, but its listeners are
					// the align listeners, not the ones on the function layout.
					infoSlideOutAnimation = AnimationUtils.loadAnimation(this,
							R.anim.slide_out);
					infoSlideInAnimation = AnimationUtils.loadAnimation(this,
							R.anim.slide_in);
					infoSlideOutAnimation
							.setAnimationListener(new FunctionAlignListener(
									this));
					infoSlideInAnimation
							.setAnimationListener(new PreviewAlignListener(
									this));
					// 8100 ms makes the info text leave 100 ms after the function layout.
					infoSlideOutAnimation.setStartOffset(8100);
					infoText.startAnimation(infoSlideOutAnimation);
					break;
				default:
					break;
				}
				// The info text is refreshed for the preview size finally chosen by the loop.
				infoText.setText(buildInfoText());
				return;
			}
		}
		// This is reached only when no remaining preview size could be used. The activity closes
		// after a toast.
		Toast.makeText(this, getResources().getString(R.string.not_enough_memory), Toast.LENGTH_SHORT).show();
		finish();
	}
	/** Call when saving State of Activity. */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// The ids, the facing and the whole parameter array are written here.
		// onRestoreInstanceState reads them back under the same keys.
		super.onSaveInstanceState(outState);
		outState.putInt("mBackFacingCameraId", backFacingCameraId);
		outState.putInt("mFrontFacingCameraId", frontFacingCameraId);
		outState.putInt("mCameraFacing", cameraFacing);
		// The SparseArray is stored as parcelables, keyed by facing, just as cameraParams is in
		// memory.
		outState.putSparseParcelableArray("mParameters", cameraParams);
	}
}
