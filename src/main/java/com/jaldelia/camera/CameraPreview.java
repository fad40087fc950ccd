/*
 * A SurfaceView that shows the live preview of a Camera the caller already holds, restarting that
 * preview each time the surface changes. The constructor registers the view as its own holder
 * callback, so surfaceChanged drives the work: it stops the preview, then attaches the display,
 * attaches any callback stored earlier by setPreviewCallback, and starts the preview again. The
 * camera is never opened or released here, and a callback set after the last surface change only
 * takes effect on the next one.
 */
package com.jaldelia.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final static String TAG = "CameraPreview";

    /**
     * The camera.
     */
    private Camera mCamera;

    /**
     * The camera preview callback object.
     */
    private Camera.PreviewCallback mPreviewCallback;

    /**
     * The surface.
     */
    private SurfaceHolder mHolder;

    /**
     * The actual camera preview.
     *
     * @param context The context.
     * @param camera  The camera.
     */
    public CameraPreview(Context context, Camera camera) {
        super(context);

        mCamera = camera;

        mHolder = getHolder();
        // Without this registration surfaceChanged is never called and the preview never starts.
        mHolder.addCallback(this);

        // setType is looked up by reflection since it is deprecated.
        try {

            Method setType = SurfaceHolder.class.getMethod("setType", int.class);
            Field surface_type_push_buffers = SurfaceHolder.class.getField("SURFACE_TYPE_PUSH_BUFFERS");
            // The constant is static, so getInt ignores the holder argument. Any lookup or
            // invocation failure below is only logged, and construction still completes.
            setType.invoke(mHolder, surface_type_push_buffers.getInt(mHolder));

        } catch (NoSuchMethodException e) {

            Log.d(TAG, "calling setType : " + e.getClass() + " | " + e.getMessage());
        } catch (InvocationTargetException e) {

            Log.d(TAG, "calling setType : " + e.getClass() + " | " + e.getMessage());
        } catch (IllegalAccessException e) {

            Log.d(TAG, "calling setType : " + e.getClass() + " | " + e.getMessage());
        } catch (NoSuchFieldException e) {

            Log.d(TAG, "calling setType : " + e.getClass() + " | " + e.getMessage());
        }
    }

    public void setPreviewCallback(Camera.PreviewCallback cb) {

        mPreviewCallback = cb;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // NOTE: Called when you open the camera view.
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        // The preview is only restarted while a surface exists.
        if(mHolder.getSurface() != null) {

            // Errors from stopping are caught and logged, so the first change, with no preview
            // running yet, still goes on to start the preview.
            stopCameraPreview();

            startCameraPreview();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // NOTE: Called when you close the camera view.
    }

    private void startCameraPreview() {

        try {

            mCamera.setPreviewDisplay(mHolder);

            // A null callback leaves whatever callback the camera already had in place rather than
            // clearing it.
            if(mPreviewCallback != null) {
                mCamera.setPreviewCallback(mPreviewCallback);
            }

            mCamera.startPreview();

        } catch (Exception e) {
            // Failures are only logged, so the caller gets no signal that the preview did not
            // start.
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    private void stopCameraPreview() {

        try {

            mCamera.stopPreview();
        } catch (Exception e){
            Log.d(TAG, "Error stopping camera preview: " + e.getMessage());
        }
    }
}
