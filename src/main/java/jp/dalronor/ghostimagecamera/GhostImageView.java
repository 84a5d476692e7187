package jp.dalronor.ghostimagecamera;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.dalronor.ghostimagecamera.model.CameraParams;

/**
 * Shows the camera's live preview and, over it, the ghost image mixed from the preview frames
 * (NV21, received in callback buffers).
 */
public final class GhostImageView extends FrameLayout implements Camera.PreviewCallback,
        SurfaceHolder.Callback {
    /** Folder of the saved pictures. */
    public static String directoryPath = Environment.getExternalStorageDirectory().getPath()
            + "/GhostImageCamera";

    /**
     * Touches are handed to this activity to show and hide its controls.
     */
    final GhostCameraActivity activity;
    private final SurfaceView previewView;
    private final ImageView ghostView;
    private CameraParams params;
    /** JPEG quality of saved pictures. */
    int quality = 100;
    /** One frame in interval is mixed. */
    private int interval = 1;
    /** Each mixed frame moves the ghost image 1/2^level of the way toward the frame. */
    private int level = 0;
    private int frameCount = 0;
    /** Rotation of the preview, as given to Camera.setDisplayOrientation. */
    private int orientation = 0;
    /**
     * True only once the ghost arrays, the frame callback and both buffers exist for the current
     * size.
     */
    private boolean ready = false;
    private int width;
    private int height;
    private int[] ghostPixels;
    private Bitmap ghostBitmap;

    public GhostImageView(GhostCameraActivity activity) {
        super(activity);
        this.activity = activity;
        previewView = new SurfaceView(activity);
        previewView.getHolder().addCallback(this);
        addView(previewView);
        ghostView = new ImageView(activity);
        ghostView.setScaleType(ImageView.ScaleType.MATRIX);
        // Half transparent, so the live preview shows through the ghost image.
        ghostView.setAlpha(0x80);
        addView(ghostView);
    }

    /**
     * Takes the opened camera: sets the chosen preview size, gives it the preview display and
     * registers for frames, with buffers for that size. isReady() tells whether they could be had.
     */
    void setCameraParams(CameraParams params) {
        this.params = params;
        width = params.previewSizes.getWidth();
        height = params.previewSizes.getHeight();
        // Size and NV21 format reach the camera before any buffer is made, as the buffer length
        // and mix both assume them.
        params.parameters.setPreviewSize(width, height);
        params.parameters.setPreviewFormat(ImageFormat.NV21);
        params.camera.setParameters(params.parameters);
        setPreviewDisplay();
        // A null callback clears the buffers of an earlier size.
        params.camera.setPreviewCallbackWithBuffer(null);
        ready = false;
        // Old arrays are dropped first, so a failed allocation never leaves arrays of the old size
        // beside the new width and height.
        ghostPixels = null;
        ghostBitmap = null;
        try {
            ghostPixels = new int[width * height];
            ghostBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            params.camera.setPreviewCallbackWithBuffer(this);
            for (int i = 0; i < 2; i++) {
                // NV21 holds 12 bits a pixel, so 640x480 takes 460800 bytes. Two buffers let the
                // camera fill one while the other is mixed.
                params.camera.addCallbackBuffer(new byte[width * height * 3 / 2]);
            }
            ready = true;
        } catch (OutOfMemoryError e) {
            Log.e("GhostImageView", "[OutOfMemoryError] setCameraParams() :", e);
        }
        ghostView.setImageBitmap(ghostBitmap);
        frameCount = 0;
    }

    boolean isReady() {
        return ready;
    }

    private void setPreviewDisplay() {
        try {
            params.camera.setPreviewDisplay(previewView.getHolder());
        } catch (IOException e) {
            Log.e("GhostImageView", "[IOException] setPreviewDisplay() :", e);
        }
    }

    void startPreview() {
        params.camera.startPreview();
    }

    /** Stops the frames; the ghost image stays. */
    void pausePreview() {
        params.camera.stopPreview();
    }

    /** Stops and releases the camera; CameraParams.open() opens it again. */
    void releaseCamera() {
        if (params != null && params.camera != null) {
            // The callback goes first so no frame arrives while stopping. The null camera makes a
            // second call do nothing.
            params.camera.setPreviewCallbackWithBuffer(null);
            params.camera.stopPreview();
            params.camera.release();
            params.camera = null;
        }
    }

    void setQuality(int quality) {
        this.quality = quality;
    }

    void setInterval(int interval) {
        this.interval = interval;
    }

    void setLevel(int level) {
        this.level = level;
    }

    /** Shows or hides the ghost image alone. */
    void setImageVisibility(int visibility) {
        ghostView.setVisibility(visibility);
    }

    /** Turns the ghost image as the preview is turned (mirrored first for a front camera). */
    void setOrientation(int degrees) {
        orientation = degrees;
        updateMatrix();
    }

    private void updateMatrix() {
        // There is nothing to fit before a bitmap exists or before layout. onSizeChanged calls
        // again once the view has a size.
        if (ghostBitmap == null || getWidth() == 0) {
            return;
        }
        final Matrix matrix = new Matrix();
        // Mirroring comes before rotating, so the flip is about the unrotated axis.
        if (params.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(orientation);
        final RectF bounds = new RectF(0, 0, width, height);
        // Rotated bounds: 640x480 turned 90 degrees is 480 wide and 640 tall. FILL then stretches
        // it to the view without keeping the aspect ratio.
        matrix.mapRect(bounds);
        final Matrix fit = new Matrix();
        fit.setRectToRect(bounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.FILL);
        matrix.postConcat(fit);
        ghostView.setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** A touch shows the zoom bar and the function buttons; they fade again after the release. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            activity.updateZoomBarVisibility();
            activity.showFunctionLayout();
            break;
        case MotionEvent.ACTION_UP:
            activity.hideZoomBar();
            activity.hideFunctionLayout();
            break;
        default:
            break;
        }
        // Consuming ACTION_DOWN is what brings the later ACTION_UP here.
        return true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Interval 4 mixes frames 4, 8 and 12. An interval of 1 or less mixes every frame.
        if (++frameCount >= interval) {
            frameCount = 0;
            mix(data);
        }
        // Every buffer goes back, mixed or not. Once the camera has no free buffer, frames stop.
        camera.addCallbackBuffer(data);
    }

    /** Moves every pixel of the ghost image toward the NV21 frame. */
    private void mix(byte[] frame) {
        final int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            // NV21 is width*height luma bytes, then one row of V,U byte pairs per two pixel rows.
            // Each pair serves a 2x2 block.
            final int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                final int i = y * width + x;
                // BT.601 in fixed point, with factors scaled by 1024 and undone by >> 10. Luma
                // under 16 is black. Y 235 with U=V=128 gives (219*1192)>>10 = 254.
                final int luma = Math.max((frame[i] & 0xFF) - 16, 0) * 1192;
                // The even byte of the pair is V, and U follows it.
                final int v = (frame[uvRow + (x & ~1)] & 0xFF) - 128;
                final int u = (frame[uvRow + (x & ~1) + 1] & 0xFF) - 128;
                final int old = ghostPixels[i];
                ghostPixels[i] = 0xFF000000
                        | toward((old >> 16) & 0xFF, (luma + 1634 * v) >> 10) << 16
                        | toward((old >> 8) & 0xFF, (luma - 833 * v - 400 * u) >> 10) << 8
                        | toward(old & 0xFF, (luma + 2066 * u) >> 10);
            }
        }
        ghostBitmap.setPixels(ghostPixels, 0, width, 0, 0, width, height);
        ghostView.invalidate();
    }

    /**
     * Clamps the frame value to 0..255 and moves the ghost channel 1/2^level of the gap. The
     * result lies between the two, so it fits 8 bits. From 0 toward 254, level 2 gives 63.
     */
    private int toward(int ghost, int frame) {
        final int target = Math.min(Math.max(frame, 0), 255);
        return ghost + ((target - ghost) >> level);
    }

    /** Writes the ghost image as a JPEG into directoryPath and registers it in the media store. */
    void saveImage() {
        final File directory = new File(directoryPath);
        directory.mkdirs();
        final Date now = new Date();
        final File file = new File(directory, new SimpleDateFormat("yyyyMMdd_HHmmssSSS",
                Locale.US).format(now) + ".jpg");
        try {
            final FileOutputStream out = new FileOutputStream(file);
            try {
                ghostBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("GhostImageView", "[IOException] saveImage() :", e);
            return;
        }
        // Reached only after the file was written and closed, so SIZE is its full length.
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_TAKEN, now.getTime());
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface may appear after setCameraParams, so the display is set again once it
        // exists.
        if (params != null && params.camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
