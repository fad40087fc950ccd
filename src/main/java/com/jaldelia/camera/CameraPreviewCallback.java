/*
 * Logs one info line for each preview frame and ignores the frame bytes.
 */
package com.jaldelia.camera;

import android.hardware.Camera;
import android.util.Log;

public class CameraPreviewCallback implements Camera.PreviewCallback {

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {

        Log.i("Camera", "Here");
    }
}
