package com.jaldelia.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

/**
 * Keeps asking the camera to focus, one request every AUTO_FOCUS_INTERVAL_MS after the last one
 * ends, while its focus mode is auto or macro. Other modes focus by themselves and are left alone.
 */
public class AutoFocusManager implements Camera.AutoFocusCallback {

    private final static String TAG = "AutoFocusManager";

    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Camera mCamera;

    private final Handler mHandler = new Handler();

    private final boolean mUseAutoFocus;

    private boolean mStopped;

    private final Runnable mFocusRequest = new Runnable() {
        @Override
        public void run() {
            requestFocus();
        }
    };

    public AutoFocusManager(Context context, Camera camera) {

        mCamera = camera;

        String focusMode = camera.getParameters().getFocusMode();
        mUseAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);

        Log.d(TAG, "Focus mode " + focusMode + ", auto focus " + mUseAutoFocus);

        requestFocus();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

        // The next request waits, so the lens is not kept moving all the time.
        if (!mStopped) {
            mHandler.postDelayed(mFocusRequest, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    /**
     * Must be called before the camera is released.
     */
    public void stop() {

        mStopped = true;
        mHandler.removeCallbacks(mFocusRequest);

        if (mUseAutoFocus) {
            try {
                mCamera.cancelAutoFocus();
            } catch (RuntimeException e) {
                Log.d(TAG, "Error cancelling auto focus: " + e.getMessage());
            }
        }
    }

    private void requestFocus() {

        if (mUseAutoFocus && !mStopped) {
            try {
                mCamera.autoFocus(this);
            } catch (RuntimeException e) {
                // Fails while no preview runs; tried again after the interval.
                Log.d(TAG, "Error requesting auto focus: " + e.getMessage());
                onAutoFocus(false, mCamera);
            }
        }
    }
}
