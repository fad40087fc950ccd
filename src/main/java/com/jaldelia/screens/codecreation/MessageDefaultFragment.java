/*
 * Drives the public-message screen, where a spinner of canned titles fills the text box and image
 * attachment from resource arrays that share its indices. A text watcher copies the typed text
 * into a static field, so the text outlives this fragment instance and is put back in onResume.
 * The done button fills in a random canned message when the box is empty on the first entry, and a
 * random canned image when none is attached. It then rejects empty text or builds a Message and
 * hands it to mCreateCodeCallback.
 */
package com.jaldelia.screens.codecreation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.jaldelia.R;
import com.jaldelia.models.Message;

import java.util.Random;

public class MessageDefaultFragment extends MessageFragmentBase {

    private static final String TAG = "MessageDefaultFragment";
    /**
     * Spinner position of the custom-text entry: choosing it focuses the text box and opens the
     * keyboard, then still applies that entry's canned text and image like any other.
     */
    public static final int LIST_ITEM_CUSTOM_ID = 4;
    private Spinner spinner;

    /**
     * Set in onResume and cleared by the next spinner selection callback, so a selection reported
     * after resuming does not replace the text just restored.
     */
    private boolean mIsResume;

    /**
     * One-shot flag: the first time the box becomes empty, the watcher restores publicMessageText
     * instead of storing the empty text.
     */
    private boolean mImageTextRestored;

    private View mSecretTab;
    /**
     * Static, so the text and attachment are shared by every instance of this fragment and survive
     * recreation; the watcher stores the text trimmed, the done button untrimmed.
     */
    private static String publicMessageText;
    private static Bitmap imageAttachment;

    @Override
    public void onResume() {
        super.onResume();
        // Only non-empty stored text is restored; setText also fires the watcher, which stores the
        // text back in trimmed form.
        if (publicMessageText != null && publicMessageText.length() > 0) {
            mMessageText.setText(publicMessageText);
        }
        mIsResume = true;
    }

    @Override
    protected Bitmap getImageAttachment() {
        return imageAttachment;
    }

    @Override
    protected void setImageAttachment(Bitmap attachment) {
        imageAttachment = attachment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_default,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Button doneButton = (Button) getActivity().findViewById(R.id.done_button);
        spinner = (Spinner) getActivity().findViewById(R.id.canned_message_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.default_message_spinner,
                getResources().getStringArray(R.array.canned_titles));
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mIsResume) { // do nothing on the first selection after resuming
                    mIsResume = false;
                } else {
                    if (position == LIST_ITEM_CUSTOM_ID) { // custom text item
                        mMessageText.requestFocusFromTouch();
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mMessageText, 0);
                    }

                    Resources res = getResources();
                    String[] messages = res.getStringArray(R.array.canned_text);
                    // canned_titles, canned_text and canned_images are read at the same position,
                    // so the three arrays must be the same length and order or this indexing
                    // throws.
                    String message = messages[position];
                    String imageName = getCannedImageByIndex(position, res);
                    onCannedMessageSelected(message, imageName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mMessageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: stored text "hi" and the user deletes all of it, so the box is refilled
                // with "hi", which re-enters this watcher with the flag set and stores "hi"; a
                // later deletion stores "".
                if (!mImageTextRestored && mMessageText.getText().length() == 0) {
                    mImageTextRestored = true;
                    mMessageText.setText(publicMessageText);
                } else {
                    publicMessageText = mMessageText.getText().toString().trim();
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publicMessageText = mMessageText.getText().toString();
                Log.d(TAG, "Spinner " + spinner.getSelectedItemId());
                // Random text is only picked when the box is blank and the spinner still sits on
                // its first entry, so a deliberately chosen entry is kept.
                if (publicMessageText.trim().equals("") && spinner.getSelectedItemPosition() == 0) {
                    // Choose random canned message when nothing is selected
                    pickRandomCannedMessage();
                }

                if (getImageAttachment() == null) {
                    pickRandomCannedImage();
                }
                // Checked again after the random fills, because they can change the text in the
                // box.
                if (mMessageText.getText().toString().trim().length() == 0) {
                    showMessageAlert();
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mMessageText.getWindowToken(), 0);
                    Message defaultMessage = new Message();
                    defaultMessage.setContent(mMessageText.getText().toString());

                    // The attachment read here is whatever the base class now returns, after any
                    // random image was applied.
                    defaultMessage.setAttachment(getStringFromBitmap(getImageAttachment()));
                    // The message is stored on the callback before createCode is called.
                    mCreateCodeCallback.setDefaultMessage(defaultMessage);
                    mCreateCodeCallback.createCode();
                }
            }
        });

        mSecretTab = getActivity().findViewById(R.id.default_message_masq_tab);
        mSecretTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToSecretMessageTab();
            }
        });
    }

    private String getCannedImageByIndex(int position, Resources res) {
        String[] imageNames = res.getStringArray(R.array.canned_images);
        return imageNames[position];
    }

    /**
     * Switches tabs by sending a synthetic back-key press to the activity, so the effect depends
     * on how the activity handles back.
     */
    private void moveToSecretMessageTab() {
        getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK));
    }

    private void pickRandomCannedMessage() {

        Resources res = getResources();
        String[] messages = res.getStringArray(R.array.canned_text);
        // The index excludes the first and last entries: with 6 entries nextInt(4) gives 0..3, so
        // index is 1..4; the array needs at least 3 entries or nextInt throws.
        Random random = new Random();
        // skips the first and the last entries
        int index = random.nextInt(messages.length - 2) + 1;
        String message = messages[index];
        String imageName = getCannedImageByIndex(index, res);
        onCannedMessageSelected(message, imageName);
    }

    /**
     * Uses the same 1..length-2 range, taken from canned_text, to pick only an image, and passes
     * publicMessageText back as the text so the typed or chosen message stays.
     */
    private void pickRandomCannedImage() {

        Resources res = getResources();
        String[] messages = res.getStringArray(R.array.canned_text);
        Random random = new Random();
        int index = random.nextInt(messages.length - 2) + 1;
        String imageName = getCannedImageByIndex(index, res);
        onCannedMessageSelected(publicMessageText, imageName);
    }

    /**
     * Setting the text fires the watcher. A non-empty image name is resolved to a drawable id,
     * decoded and saved; a null or empty name saves null. A name that resolves to no id leaves the
     * attachment unchanged.
     */
    public void onCannedMessageSelected(String cannedMessage, String cannedImageName) {
        mMessageText.setText(cannedMessage);

        if (cannedImageName != null && cannedImageName.length() > 0) {
            final int resId = getResourceId(cannedImageName, "drawable", getActivity().getPackageName());
            if (resId > 0) {
                final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                saveAttachment(bitmap);
            }
        } else {
            saveAttachment(null);
        }
    }


}
