package com.jaldelia.services;

import android.graphics.Bitmap;

import com.jaldelia.models.Code;
import com.jaldelia.models.Message;

// This can be used by any activity that wants to get the result from the CodeService asynchronously
public interface CodeServiceAsyncInterface {
    /**
     * Called on the main thread. On failure the result is false and the other arguments are null.
     */
    void createProcessFinish(Boolean result, Code createdCode);

    void downloadCodeProcessFinish(Boolean result, Code foundCode, Bitmap qrCode);

    void scanCodeProcessFinish(Boolean result, Message message);
}
