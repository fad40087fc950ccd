package com.jaldelia.screens.codecreation;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.widget.EditText;

import com.jaldelia.R;

import java.io.ByteArrayOutputStream;

/**
 * Shared part of the two message steps: the message field, the host callback and the image
 * attachment, which each step keeps in its own place.
 */
public abstract class MessageFragmentBase extends Fragment {

    protected EditText mMessageText;

    protected CreateCodeCallback mCreateCodeCallback;

    public void setCreateCodeCallback(CreateCodeCallback createCodeCallback) {
        mCreateCodeCallback = createCodeCallback;
    }

    protected abstract Bitmap getImageAttachment();

    protected abstract void setImageAttachment(Bitmap attachment);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both message layouts name their field message_text.
        mMessageText = (EditText) getActivity().findViewById(R.id.message_text);
        // A step restored after a rotation lost its callback, which is the host activity.
        if (mCreateCodeCallback == null) {
            mCreateCodeCallback = (CreateCodeCallback) getActivity();
        }
    }

    protected void showMessageAlert() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Add Message")
                .setMessage("Please write a message first.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The image as Base64 text of its PNG bytes, which ViewMessageActivity decodes. Null stays null.
     */
    protected String getStringFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    protected void saveAttachment(Bitmap bitmap) {
        setImageAttachment(bitmap);
    }

    protected int getResourceId(String name, String type, String packageName) {
        return getResources().getIdentifier(name, type, packageName);
    }
}
