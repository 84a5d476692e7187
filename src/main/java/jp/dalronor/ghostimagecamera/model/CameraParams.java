/*
 * Holds one camera's id, its open handle and parameters, the choice lists read from it and the
 * app's current choices, and carries all but the handle through a Parcel. The constructor opens
 * the camera only long enough to read its lists, so callers must call open() before anything
 * reaches the device. Every set and apply method stores the choice first and touches the device
 * only while camera is not null. A refused push rereads the device's parameters, so later pushes
 * do not send the refused value again.
 */
package jp.dalronor.ghostimagecamera.model;

import android.content.Context;
import android.hardware.Camera;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.dalronor.ghostimagecamera.GhostCameraActivity;

/**
 * 1台のカメラの情報・パラメータと各設定の選択肢を持つクラス
 *
 * The camera is open while {@link #camera} is not null; the set and apply methods push a choice
 * to it only then.
 */
public final class CameraParams implements Parcelable {

    /**
     * Android's Parcelable contract needs this static CREATOR field to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new CameraParamsCreator();

    /** Camera.Parameters keys of the choice lists. */
    private static final String KEY_EFFECT = "effect";
    private static final String KEY_FLASH_MODE = "flash-mode";
    private static final String KEY_FOCUS_MODE = "focus-mode";
    private static final String KEY_SCENE_MODE = "scene-mode";
    private static final String KEY_WHITE_BALANCE = "whitebalance";

    /**
     * Final and parcelled, so open() can reopen the same device after a restore.
     */
    private final int cameraId;

    /**
     * Null while the device is closed: after the constructor, after unparcelling and after
     * GhostImageView.releaseCamera(). choose, applyPreviewSize and applyZoom check it; autoFocus
     * does not.
     */
    public Camera camera;
    /**
     * Working copy that push() sends. After unparcelling it stays null until open() reads it
     * again.
     */
    public Camera.Parameters parameters;
    public Camera.CameraInfo cameraInfo;

    /** Choice lists; null where the camera lists no values. */
    public CommonMap colorEffects;
    public CommonMap flashModes;
    public CommonMap focusModes;
    public CommonMap sceneModes;
    public CommonMap whiteBalances;
    /**
     * Built unconditionally, so unlike the lists above it is not left null.
     */
    public PreviewSizeMap previewSizes;
    /** Null when the camera has no zoom. */
    public List<Integer> zoomRatios;

    /**
     * Kept even for a camera without zoom, because applyZoom stores it before checking zoomRatios.
     */
    public int zoomLevel = 0;
    /**
     * Stored choices only: nothing in this class reads interval or sfxLevel, and they travel with
     * the parcel.
     */
    public int interval = 0;
    public int sfxLevel = 0;

    /** Opens the camera, reads its info and values, and releases it again. */
    public CameraParams(Context context, int cameraId) {
        this.cameraId = cameraId;
        // Leaves camera open for the reads below. If open() throws, the try is never entered.
        open();
        try {
            List<String> effects = parameters.getSupportedColorEffects();
            // The default effect is put first, so that index 0 selects it.
            if (effects != null && effects.contains(GhostCameraActivity.defaultColorEffect)) {
                // Copying first keeps the remove and add off the list the camera returned.
                // Example: [a, d, b] with d as the default becomes [d, a, b].
                effects = new ArrayList<String>(effects);
                effects.remove(GhostCameraActivity.defaultColorEffect);
                effects.add(0, GhostCameraActivity.defaultColorEffect);
            }
            colorEffects = toMap(effects);
            flashModes = toMap(parameters.getSupportedFlashModes());
            focusModes = toMap(parameters.getSupportedFocusModes());
            sceneModes = toMap(parameters.getSupportedSceneModes());
            whiteBalances = toMap(parameters.getSupportedWhiteBalance());
            previewSizes = new PreviewSizeMap(parameters.getSupportedPreviewSizes());
            // Otherwise zoomRatios stays null, which applyZoom reads as no zoom.
            if (parameters.isZoomSupported()) {
                zoomRatios = parameters.getZoomRatios();
            }
        } finally {
            // Released in finally, so a failure while reading the lists does not leave the device
            // held. Nulling camera makes the instance read as closed.
            camera.release();
            camera = null;
        }
    }

    @SuppressWarnings("unchecked")
    CameraParams(Parcel parcel, byte marker) {
        // This class's loader lets the parcel find CommonMap and PreviewSizeMap. camera,
        // parameters and cameraInfo are not in the parcel and stay null until open().
        final ClassLoader loader = CameraParams.class.getClassLoader();
        cameraId = parcel.readInt();
        colorEffects = parcel.readParcelable(loader);
        flashModes = parcel.readParcelable(loader);
        focusModes = parcel.readParcelable(loader);
        sceneModes = parcel.readParcelable(loader);
        whiteBalances = parcel.readParcelable(loader);
        previewSizes = parcel.readParcelable(loader);
        // A list that writeList wrote as null comes back null, which keeps the no-zoom meaning.
        zoomRatios = parcel.readArrayList(loader);
        zoomLevel = parcel.readInt();
        interval = parcel.readInt();
        sfxLevel = parcel.readInt();
    }

    private static CommonMap toMap(List<String> values) {
        // An empty list counts as missing, so every built map has at least one label and index 0
        // is in range.
        return values == null || values.isEmpty() ? null : new CommonMap(values);
    }

    /** Opens the camera and reads its parameters and info. */
    public void open() {
        // Camera.open throws a RuntimeException when the device cannot be opened, for instance
        // while another app holds it. In that case camera is not assigned.
        camera = Camera.open(cameraId);
        parameters = camera.getParameters();
        cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
    }

    /**
     * Chooses a value of a list (a negative index keeps the stored choice) and pushes it to the
     * open camera. Returns false when the camera refuses it.
     */
    private boolean choose(CommonMap map, int index, String key) {
        // A missing list means the camera offers no such setting, and that is reported as success.
        if (map == null) {
            return true;
        }
        // A negative index reapplies the stored choice, for example after open() or after a
        // restore.
        if (index >= 0) {
            map.setIndex(index);
        }
        // While the camera is closed, only the index changes. The value can reach the device later
        // through an apply call with a negative index.
        if (camera == null) {
            return true;
        }
        // getValue reads labels[index], so an index out of range throws here.
        parameters.set(key, map.getValue());
        return push();
    }

    /** Hands the parameters to the camera; a refusal is dropped from them again. */
    private boolean push() {
        try {
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            // Rereading drops the refused value from the working copy. The map's index is not
            // rolled back here.
            parameters = camera.getParameters();
            return false;
        }
    }

    /**
     * Returns choose's result so the caller can react to a refusal. The apply methods below ignore
     * it.
     */
    public boolean setColorEffect(int index) {
        return choose(colorEffects, index, KEY_EFFECT);
    }

    public boolean setFlashMode(int index) {
        return choose(flashModes, index, KEY_FLASH_MODE);
    }

    public boolean setFocusMode(int index) {
        return choose(focusModes, index, KEY_FOCUS_MODE);
    }

    public boolean setSceneMode(int index) {
        return choose(sceneModes, index, KEY_SCENE_MODE);
    }

    public boolean setWhiteBalance(int index) {
        return choose(whiteBalances, index, KEY_WHITE_BALANCE);
    }

    /**
     * Only stores the index. The device gets the size from applyPreviewSize, or from
     * GhostImageView.setCameraParams, which reads getWidth and getHeight.
     */
    public void setPreviewSize(int index) {
        previewSizes.setIndex(index);
    }

    public void setZoomLevel(int level) {
        zoomLevel = level;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void applyColorEffect(int index) {
        choose(colorEffects, index, KEY_EFFECT);
    }

    public void applyFlashMode(int index) {
        choose(flashModes, index, KEY_FLASH_MODE);
    }

    public void applyFocusMode(int index) {
        choose(focusModes, index, KEY_FOCUS_MODE);
    }

    public void applySceneMode(int index) {
        choose(sceneModes, index, KEY_SCENE_MODE);
    }

    public void applyWhiteBalance(int index) {
        choose(whiteBalances, index, KEY_WHITE_BALANCE);
    }

    /**
     * Same negative-index rule as choose, but the result of push is dropped.
     */
    public void applyPreviewSize(int index) {
        if (index >= 0) {
            previewSizes.setIndex(index);
        }
        if (camera != null) {
            parameters.setPreviewSize(previewSizes.getWidth(), previewSizes.getHeight());
            push();
        }
    }

    public void applyZoom(int level) {
        // Stored before the checks, so a closed or zoomless camera still remembers the level.
        zoomLevel = level;
        if (camera != null && zoomRatios != null) {
            parameters.setZoom(level);
            push();
        }
    }

    /**
     * Requires an open camera; with camera null this call throws NullPointerException.
     */
    public void autoFocus() {
        camera.autoFocus(new AutoFocuser());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes in the order the Parcel constructor reads. camera, parameters and cameraInfo are
        // left out, so a restored instance starts closed.
        parcel.writeInt(cameraId);
        parcel.writeParcelable(colorEffects, flags);
        parcel.writeParcelable(flashModes, flags);
        parcel.writeParcelable(focusModes, flags);
        parcel.writeParcelable(sceneModes, flags);
        parcel.writeParcelable(whiteBalances, flags);
        parcel.writeParcelable(previewSizes, flags);
        parcel.writeList(zoomRatios);
        parcel.writeInt(zoomLevel);
        parcel.writeInt(interval);
        parcel.writeInt(sfxLevel);
    }
}
