/*
 * Robolectric tests of making a code: the two-step flow from the insider message and its contacts
 * to the public message, the contact picker with selection and search, and the finished code's
 * storage, link, QR image and sharing. Each test signs a new user up through AppHost, drives the
 * screens by view id names and checks dialogs and toasts through Robolectric's shadows.
 * insiderMessageSent gives the later tests a shared start on the public step, and alertTitle reads
 * the alert dialog that was created last.
 */
package com.jaldelia.screens.codecreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.jaldelia.AppHost;
import com.jaldelia.data.CodeLocalStorageUtil;
import com.jaldelia.data.PreferenceUtil;
import com.jaldelia.models.Code;
import com.jaldelia.screens.contacts.ContactsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateCodeTest {

    /**
     * Returns the latest alert's title only while that dialog still shows, so an alert dismissed
     * earlier reads as null instead of a stale title. Callers must have raised at least one alert
     * first, because the latest dialog is used without a null check.
     */
    private static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
    }

    @Test
    public void theInsiderStepWantsTextThenAContact() throws Exception {
        AppHost host = new AppHost();
        host.register("Eve Hart", "eve.alerts@mail.example", "pw");

        // With no message typed, next must stop at the Add Message alert instead of moving on.
        host.tap("next_button");
        assertEquals("Add Message", alertTitle());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        host.type("message_text", "Meet at noon");
        // With text but no contact chosen, the same button now stops at the Add Contacts alert, so
        // the step checks the text before the contacts.
        host.tap("next_button");
        assertEquals("Add Contacts", alertTitle());

        // A rotation keeps the one restored step, which still moves on.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        host.rotate();
        assertEquals(1, ((ViewGroup) host.view("fragmentContainer")).getChildCount());
        // The public step's canned message spinner showing up proves that the restored step still
        // completes after the rotation.
        host.writeInsiderMessage("Meet at noon", "cara@mail.example");
        assertNotNull(host.view("canned_message_spinner"));
    }

    @Test
    public void thePickerSelectsUnselectsSearchesAndReturnsTheContacts() throws Exception {
        AppHost host = new AppHost();
        host.register("Fay Ives", "fay.picker@mail.example", "pw");
        host.contacts.addContact("Cara Diaz", "+1 555 0100", "cara@mail.example");
        // Cara is added before Dan; the id returned for Dan is kept to build his contacts URI for
        // the selection check.
        long dan = host.contacts.addContact("Dan Ford", "+1 555 0101", "dan@mail.example");

        assertTrue(host.tap("select_contacts_button") instanceof ContactsListActivity);
        ListView list = (ListView) host.view("list");
        assertEquals(2, list.getCount());
        // Row 1, then row 0 twice: one contact is selected, the other is selected and unselected
        // again, leaving one. Row 1 must be Dan for the check below to hold.
        host.tapItem("list", 1);
        host.tapItem("list", 0);
        host.tapItem("list", 0);
        assertTrue(((ContactsListActivity) host.current()).isSelected(
                Uri.parse("content://com.android.contacts/contacts/" + dan)));

        host.tap("done_button");
        assertTrue(host.current() instanceof CodeActivity);
        // Done returns to CodeActivity, whose count label is built from the one remaining
        // selection.
        assertEquals("1 Contact Selected", host.text("contact_count"));

        // A search is the same picker activity started with ACTION_SEARCH and the query in
        // SearchManager.QUERY; "car" matches Cara only, so one row is left and the title quotes
        // the query.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), ContactsListActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "car");
        host.start(search);
        assertEquals(1, ((ListView) host.view("list")).getCount());
        assertEquals("Contacts matching \"car\"", host.current().getTitle().toString());
    }

    /** Signs up, writes the insider message for Cara and moves to the public step. */
    private AppHost insiderMessageSent(String email) throws Exception {
        AppHost host = new AppHost();
        host.register("Gus Hale", email, "pw");
        host.writeInsiderMessage("Meet at noon", "cara@mail.example");
        return host;
    }

    @Test
    public void doneCreatesTheCodeStoresItAndShowsItsLinkAndQrForSharing() throws Exception {
        AppHost host = insiderMessageSent("gus.create@mail.example");
        ((Spinner) host.view("canned_message_spinner")).setSelection(2);
        // settle is called before the field is read so the spinner's selection has taken effect;
        // position 2 is expected to fill in See you soon!.
        host.settle();
        assertEquals("See you soon!", host.text("message_text"));

        host.tap("done_button");

        // Exactly one stored code is expected after the single Done.
        List<Code> stored = CodeLocalStorageUtil.getRecentLocalCodes(10, host.current());
        assertEquals(1, stored.size());
        Code code = stored.get(0);
        assertEquals("See you soon!", code.getDefaultMessage().getContent());
        assertNotNull(code.getDefaultMessage().getAttachment());
        assertEquals("Meet at noon", code.getCircle().getMessage().getContent());
        // The stored copy reads back with null member URIs even though a contact was chosen for
        // the circle.
        assertNull(code.getCircle().getMemberUris());
        // The shown link is the app-server base followed by the code's url key; for a key abc it
        // ends in /abc.
        assertEquals("https://app-server.example/" + code.getUrl(), host.text("codeUrl"));
        assertNotNull(((ImageView) host.view("qrCodeImage")).getDrawable());

        host.tap("share_url_button");
        // host.outside is read here as the intents sent out of the app, newest last. The newest is
        // a chooser whose EXTRA_INTENT holds the send intent, with an attached stream and text
        // ending in the shown link.
        Intent chooser = host.outside.get(host.outside.size() - 1);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(host.text("codeUrl")));

        host.tap("share_on_facebook_url_button");
        // Without the Facebook app installed, the button raises an alert instead of sending an
        // intent.
        assertEquals("Unable To Share on Facebook", alertTitle());

        // Installing a package named com.facebook.katana in the shadow package manager makes the
        // same tap send an intent aimed at that package.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(host.current().getPackageManager()).installPackage(facebook);
        host.tap("share_on_facebook_url_button");
        assertEquals("com.facebook.katana", host.outside.get(host.outside.size() - 1).getPackage());
    }

    @Test
    public void nothingChosenPicksACannedMessageAndAServerFailureShowsTheToast() throws Exception {
        AppHost host = insiderMessageSent("hal.random@mail.example");
        // An unknown token makes the create request fail, so the failure path runs.
        PreferenceUtil.saveToPrefs(host.current(), "__AUTHKEY__", "not-a-token");

        host.tap("done_button");

        String picked = host.text("message_text");
        // With no canned message chosen, any of the three canned texts may be filled in, so each
        // is accepted and the picked one is reported if none matches.
        assertTrue(picked, picked.equals("Happy birthday!") || picked.equals("See you soon!") || picked.equals("Thank you!"));
        assertEquals("There was an error creating your code!", ShadowToast.getTextOfLatestToast());
        // The text is still filled in, but a failed create must leave local storage empty.
        assertTrue(CodeLocalStorageUtil.getRecentLocalCodes(10, host.current()).isEmpty());
    }
}
