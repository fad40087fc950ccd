/*
 * Drives the secret-message screen, where the user types text and picks recipients in
 * ContactsListActivity, launched for a result. The returned contact URIs and names are kept as two
 * parallel lists, and the screen shows how many were chosen. The tab and the next button run the
 * same check: text first, then at least one contact. On success they wrap the Message and the
 * contacts in a Circle, pass it to mCreateCodeCallback and ask it to show the default messages.
 * The static attachment belongs to this class alone, apart from the one in MessageDefaultFragment.
 */
package com.jaldelia.screens.codecreation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.jaldelia.R;
import com.jaldelia.models.Circle;
import com.jaldelia.models.Message;
import com.jaldelia.screens.contacts.ContactsListActivity;

import java.util.ArrayList;

public class MessageInsiderFragment extends MessageFragmentBase {

    private static final String TAG = "MessageInsiderFragment";
    private static Bitmap imageAttachment;

    /**
     * Matched in onActivityResult to tell the contact picker's result from others.
     */
    final int CONTACT_REQUEST_CODE = 101;

    /**
     * Parallel lists of contact URIs and names, null until the picker first returns a selection.
     */
    private ArrayList<String> mSelectedContacts;
    private ArrayList<String> mSelectedContactNames;
    private Button mSelectContactsButton;
    private TextView mContactCount;

    private View mDefaultTab;

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the label on every resume, so "0 Contacts Selected" shows before any pick.
        setContactsCountLabel();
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
        return inflater.inflate(R.layout.fragment_message_insider,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Button nextButton = (Button) getActivity().findViewById(R.id.next_button);
        mSelectContactsButton = (Button) getActivity().findViewById(R.id.select_contacts_button);
        mContactCount = (TextView) getActivity().findViewById(R.id.contact_count);

        mSelectContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ContactsListActivity.class);
                // Sends the current selection, possibly null, so the picker can start from it.
                intent.putExtra("selected_contacts", mSelectedContacts);
                intent.putExtra("selected_contact_names", mSelectedContactNames);
                startActivityForResult(intent, CONTACT_REQUEST_CODE);
            }
        });

        mDefaultTab = getActivity().findViewById(R.id.secret_message_public_tab);
        mDefaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageInsiderFragment.this.moveToDefaultMessageTab();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToDefaultMessageTab();
            }
        });
    }


    private void moveToDefaultMessageTab() {
        // The text check runs first, so an empty message with no contacts shows only the message
        // alert.
        if (mMessageText.getText().toString().trim().length() == 0) {
            showMessageAlert();
        } else if ((mSelectedContacts == null || mSelectedContacts.size() == 0)) {
            showEmailAlert();
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mMessageText.getWindowToken(), 0);
            Message insiderMessage = new Message();
            insiderMessage.setContent(mMessageText.getText().toString());

            insiderMessage.setAttachment(getStringFromBitmap(getImageAttachment()));

            // The Circle carries both lists as given, so their order must stay aligned for URIs
            // and names to match.
            Circle circle = new Circle();
            circle.setMemberUris(mSelectedContacts);
            circle.setMemberNames(mSelectedContactNames);
            circle.setMessage(insiderMessage);
            mCreateCodeCallback.setCircle(circle);
            mCreateCodeCallback.showDefaultMessages();
        }
    }

    private void showEmailAlert() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Add Contacts")
                .setMessage("Please choose at least one contact to receive the secret message.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After OK, focuses the text box and asks for the soft keyboard.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mMessageText.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getActivity()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(mMessageText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                });
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONTACT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK carrying selected_contacts replaces the lists; a cancelled pick
                // keeps the earlier selection. The names list is read without checking its own
                // extra.
                if (data.hasExtra("selected_contacts")) {
                    mSelectedContacts = data.getStringArrayListExtra("selected_contacts");
                    mSelectedContactNames = data.getStringArrayListExtra("selected_contact_names");
                    setContactsCountLabel();
                }
            }
        }
    }

    private void setContactsCountLabel() {
        // A null list counts as 0: 0 gives "0 Contacts Selected", 1 gives the singular label, 3
        // gives "3 Contacts Selected".
        int contactCount = mSelectedContacts != null ? mSelectedContacts.size() : 0;
        if (contactCount == 1) {
            mContactCount.setText("1 Contact Selected");
        } else {
            mContactCount.setText(contactCount + " Contacts Selected");
        }
        mContactCount.setVisibility(View.VISIBLE);
    }

}
