/*
 * Stand-in for the phone's camera device under Robolectric (named in robolectric.properties):
 * two cameras, id 0 facing back and id 1 facing front, with their own supported values; a test may
 * set up another phone (other cameras, or one that another app holds, which fails to open). Parameters
 * are handed out as copies and a value outside the supported lists is refused, as a camera does.
 * While previewing it fills each buffer given with addCallbackBuffer with a generated NV21 frame
 * (a bright square moving across a dark field) and hands it to the preview callback, one frame per
 * 33 ms of main looper time. Autofocus reports success shortly after it is asked for.
 */
package jp.dalronor.ghostimagecamera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayDeque;
import java.util.Arrays;

@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
    /** Each camera's parameters when it opens, flattened as Camera.Parameters does it. */
    private static final String[] DEFAULTS = {
        "preview-size-values=320x240,640x360,640x480,176x144;preview-size=640x480;"
                + "preview-format-values=yuv420sp;preview-format=yuv420sp;"
                + "effect-values=none,mono,negative,sepia;effect=none;"
                + "flash-mode-values=off,auto,on,torch;flash-mode=off;"
                + "focus-mode-values=auto,infinity,macro,fixed;focus-mode=auto;"
                + "scene-mode-values=auto,night,sports,party;scene-mode=auto;"
                + "whitebalance-values=auto,daylight,cloudy-daylight,fluorescent;whitebalance=auto;"
                + "zoom-supported=true;smooth-zoom-supported=false;max-zoom=4;"
                + "zoom-ratios=100,150,200,250,300;zoom=0",
        "preview-size-values=320x240,640x480;preview-size=640x480;"
                + "preview-format-values=yuv420sp;preview-format=yuv420sp;"
                + "effect-values=none,mono;effect=none;"
                + "focus-mode-values=auto;focus-mode=auto;"
                + "whitebalance-values=auto,daylight;whitebalance=auto",
    };
    /** Keys whose value must be one of the "-values" list of the same name. */
    private static final String[] LISTED = {
        "preview-size", "preview-format", "effect", "flash-mode", "focus-mode", "scene-mode",
        "whitebalance",
    };
    private static final int FRAME_MS = 33;
    /** The phone's cameras by id: their facings and parameters. */
    static int[] facings;
    static String[] cameras;
    /** Id of the camera that another app holds, which fails to open; -1 for none. */
    static int busyId;

    static {
        reset();
    }

    @RealObject
    private Camera camera;
    private int cameraId;
    private Camera.Parameters parameters;
    private Camera.PreviewCallback callback;
    private final ArrayDeque<byte[]> buffers = new ArrayDeque<byte[]>();
    private int frameNumber = 0;
    /**
     * Frames and focus results always go to the main looper here. A real Camera calls back on the
     * looper of the thread that opened it, when that thread has one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            deliverFrame();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    /** Back to the two cameras of DEFAULTS, none held by another app. */
    static void reset() {
        facings = new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT};
        cameras = DEFAULTS.clone();
        busyId = -1;
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return cameras.length;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = facings[cameraId];
        // Orientation is fixed here, 90 for back and 270 for front. A real Camera reports how the
        // device mounts each sensor.
        info.orientation = info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId < 0 || cameraId >= cameras.length || cameraId == busyId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        final Camera camera = Shadow.newInstanceOf(Camera.class);
        final ShadowPhoneCamera shadow = Shadow.extract(camera);
        shadow.cameraId = cameraId;
        shadow.parameters = shadow.parse(cameras[cameraId]);
        return camera;
    }

    private Camera.Parameters parse(String flattened) {
        final Camera.Parameters result = ReflectionHelpers.callConstructor(
                Camera.Parameters.class, ClassParameter.from(Camera.class, camera));
        result.unflatten(flattened);
        return result;
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        return parse(parameters.flatten());
    }

    @Implementation
    protected void setParameters(Camera.Parameters wanted) {
        final Camera.Parameters supported = parse(cameras[cameraId]);
        for (String key : LISTED) {
            final String value = wanted.get(key);
            final String values = supported.get(key + "-values");
            if (value != null && (values == null || !Arrays.asList(values.split(",")).contains(value))) {
                throw new RuntimeException("setParameters failed: " + key + "=" + value);
            }
        }
        final String zoom = wanted.get("zoom");
        if (zoom != null && !zoom.equals("0") && (!supported.isZoomSupported()
                || Integer.parseInt(zoom) < 0 || Integer.parseInt(zoom) > supported.getMaxZoom())) {
            throw new RuntimeException("setParameters failed: zoom=" + zoom);
        }
        parameters = parse(wanted.flatten());
    }

    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        this.callback = callback;
        if (callback == null) {
            buffers.clear();
        }
    }

    @Implementation
    protected void addCallbackBuffer(byte[] buffer) {
        buffers.add(buffer);
    }

    @Implementation
    protected void startPreview() {
        if (!isPreviewing()) {
            super.startPreview();
            handler.postDelayed(frameTask, FRAME_MS);
        }
    }

    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        handler.removeCallbacks(frameTask);
    }

    @Implementation
    protected void release() {
        stopPreview();
        super.release();
    }

    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback focusCallback) {
        super.autoFocus(focusCallback);
        if (focusCallback != null) {
            // Focus always succeeds after 100 ms here. A real Camera can report failure.
            handler.postDelayed(() -> focusCallback.onAutoFocus(true, camera), 100);
        }
    }

    /** Fills the next free buffer with a frame of the current preview size and hands it on. */
    private void deliverFrame() {
        final Camera.Size size = parameters.getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        if (callback == null || buffers.isEmpty() || buffers.peek().length < width * height * 3 / 2) {
            return;
        }
        final byte[] frame = buffers.poll();
        // Dark luma field and grey chroma, then a bright square that moves 8 pixels a frame.
        Arrays.fill(frame, 0, width * height, (byte) 16);
        Arrays.fill(frame, width * height, width * height * 3 / 2, (byte) 128);
        final int side = height / 4;
        final int left = (frameNumber++ * 8) % (width - side);
        final int top = (height - side) / 2;
        for (int y = top; y < top + side; y++) {
            Arrays.fill(frame, y * width + left, y * width + left + side, (byte) 235);
        }
        callback.onPreviewFrame(frame, camera);
    }
}
