/*
 * Robolectric tests of reading a code's message: the history list, which message an insider or
 * anyone else gets, the comments screen and the camera scanner. Each test has Ivy make a code
 * through codeMadeByIvy, with Meet at noon as the insider text for Cara and Hello world as the
 * public text. It then reopens that code from history, by a link or by a scan, often after
 * registering as another user. open imitates a link from another app, scanned imitates the
 * scanner's hand-over, and dialogMessage reads the newest alert's message while it shows.
 */
package com.jaldelia.screens.viewmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelia.AppHost;
import com.jaldelia.R;
import com.jaldelia.data.CodeLocalStorageUtil;
import com.jaldelia.data.PreferenceUtil;
import com.jaldelia.models.Code;
import com.jaldelia.screens.ScannerActivity;
import com.jaldelia.screens.codecreation.CodeActivity;
import com.jaldelia.screens.history.ViewCodeHistoryActivity;
import com.jaldelia.screens.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** A new email address, as the backend keeps its users for the whole run. */
    private static String email(String name) {
        // The result is the name, a dot, a System.nanoTime number and the mail domain, so two
        // calls in one run give different addresses.
        return name + "." + System.nanoTime() + "@mail.example";
    }

    /** Owner Ivy makes a code whose insider is Cara; returns it as stored. */
    private static Code codeMadeByIvy(AppHost host, String caraEmail) {
        host.register("Ivy Jones", email("ivy"), "pw");
        host.writeInsiderMessage("Meet at noon", caraEmail);
        host.type("message_text", "Hello world");
        host.tap("done_button");
        // One recent code is read back; right after this single Done it is the code just made.
        return CodeLocalStorageUtil.getRecentLocalCodes(1, host.current()).get(0);
    }

    /** Opens a link as another app would. */
    private static Activity open(AppHost host, String link) {
        // No component is named, so the intent is resolved through the manifest's filters.
        return host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** Opens a link as the scanner does. */
    private static Activity scanned(AppHost host, String link) {
        // ViewMessageActivity is named outright and the link travels in SECRET_MESSAGE_URL.
        return host.start(new Intent(RuntimeEnvironment.getApplication(), ViewMessageActivity.class)
                .putExtra(ViewMessageActivity.SECRET_MESSAGE_URL, link));
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Unlike alertTitle in the code creation tests, this also gives null when no alert has
        // been made yet.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    @Test
    public void historyListsTheStoredCodesAndReopensOne() throws Exception {
        AppHost host = new AppHost();
        String cara = email("cara");
        Code code = codeMadeByIvy(host, cara);

        host.start(new Intent(RuntimeEnvironment.getApplication(), ViewCodeHistoryActivity.class));
        ListView list = (ListView) host.view("codeHistoryListView");
        assertEquals(1, list.getCount());
        // The first row is built straight from the adapter, so its text views can be read without
        // laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Meet at noon", ((TextView) row.findViewById(R.id.listItemTitle)).getText().toString());
        // The circle is shown by the contact's display name, Cara Diaz, not by her email.
        assertEquals("Cara Diaz", ((TextView) row.findViewById(R.id.insidersCircleTextView)).getText().toString());

        assertTrue(host.tapItem("codeHistoryListView", 0) instanceof CodeActivity);
        assertEquals("https://app-server.example/" + code.getUrl(), host.text("codeUrl"));
        // The QR bitmap is kept so that it can be scanned after this screen is left.
        Bitmap qrCode = ((BitmapDrawable) ((ImageView) host.view("qrCodeImage")).getDrawable()).getBitmap();
        assertTrue(host.back() instanceof ViewCodeHistoryActivity);

        // The reopened code's QR image opens the message when scanned.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        host.start(new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class));
        host.scan(qrCode);
        // Ivy is signed in here and is not in the circle, so the scan shows the public text.
        assertEquals("Hello world", host.text("view_message_text"));
    }

    @Test
    public void insidersReadTheSecretOthersThePublicMessageAndAnUnknownCodeShowsTheError() throws Exception {
        AppHost host = new AppHost();
        String cara = email("cara");
        Code code = codeMadeByIvy(host, cara);

        // Registering signs Cara in, and her token puts her in the circle, so the insider text
        // shows.
        host.register("Cara Diaz", cara, "pw");
        // The scanner path uses the service host and outside links use the app-server host; the
        // test expects both to reach the same code through its url key.
        scanned(host, "https://service.example/" + code.getUrl());
        assertEquals("Meet at noon", host.text("view_message_text"));

        // Zed is not in the circle, so he gets the public text together with its image.
        host.register("Zed Quinn", email("zed"), "pw");
        scanned(host, "https://service.example/" + code.getUrl());
        assertEquals("Hello world", host.text("view_message_text"));
        assertNotNull(((ImageView) host.view("view_message_image")).getDrawable());

        // A link opened from another app goes by the manifest; it carries no token, so it is public.
        assertTrue(open(host, "https://app-server.example/" + code.getUrl()) instanceof ViewMessageActivity);
        assertEquals("Hello world", host.text("view_message_text"));

        // An unknown url key still opens the message screen, but the lookup fails and the error
        // dialog shows.
        open(host, "https://app-server.example/unknown");
        assertEquals("We were able to read the code, but got an error.", dialogMessage());

        // A link with no path is not a message: it goes to the browser.
        open(host, "https://app-server.example");
        assertEquals("https://app-server.example", host.outside.get(host.outside.size() - 1).getDataString());

        // Without a stored token, even an outside link sends the user to sign in first.
        PreferenceUtil.saveToPrefs(host.current(), "__AUTHKEY__", null);
        assertTrue(open(host, "https://app-server.example/" + code.getUrl()) instanceof LoginActivity);
    }

    @Test
    public void commentsAreListedAndPostedABlankOrFailedPostKeepsTheField() throws Exception {
        AppHost host = new AppHost();
        String cara = email("cara");
        Code code = codeMadeByIvy(host, cara);
        scanned(host, "https://service.example/" + code.getUrl());
        assertTrue(host.tap("view_comments_button") instanceof ViewMessageCommentsActivity);

        // Whitespace only counts as blank and is refused with a toast.
        host.type("postCommentEditText", "   ");
        host.tap("postCommentButton");
        assertEquals("Can't post a blank comment!", ShadowToast.getTextOfLatestToast());

        host.type("postCommentEditText", "Lovely");
        host.tap("postCommentButton");
        // A successful post clears the field.
        assertEquals("", host.text("postCommentEditText"));

        // A bad token makes the post fail; the field keeps its text so that it can be sent again.
        PreferenceUtil.saveToPrefs(host.current(), "__AUTHKEY__", "not-a-token");
        host.type("postCommentEditText", "Lost");
        host.tap("postCommentButton");
        assertEquals("Error Posting Comment, Try again!!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("Lost", host.text("postCommentEditText"));

        host.register("Cara Diaz", cara, "pw");
        scanned(host, "https://service.example/" + code.getUrl());
        host.tap("view_comments_button");
        ListView list = (ListView) host.view("viewCommentsListView");
        // Cara sees one comment: neither the blank post nor the failed post was stored.
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lovely", ((TextView) row.findViewById(R.id.commentTitle)).getText().toString());
        // The poster line begins with Ivy's address, which email() built from the prefix ivy and a
        // dot.
        assertTrue(((TextView) row.findViewById(R.id.commentPostedBy)).getText().toString().startsWith("ivy."));

        // Comments that failed to load (the code is made only afterwards) still take a new post.
        host.start(new Intent(RuntimeEnvironment.getApplication(), ViewMessageCommentsActivity.class)
                .putExtra(ViewMessageCommentsActivity.CODE_ID, String.valueOf(Integer.parseInt(code.getId()) + 1)));
        host.start(new Intent(RuntimeEnvironment.getApplication(), CodeActivity.class));
        host.writeInsiderMessage("Later", cara);
        host.tap("done_button");
        // Finishing CodeActivity returns to the comments screen that failed to load.
        host.current().finish();
        host.settle();
        host.type("postCommentEditText", "First");
        host.tap("postCommentButton");
        // The new post is listed even though the first load had failed.
        assertEquals(1, ((ListView) host.view("viewCommentsListView")).getCount());
    }

    @Test
    public void scanningTheAppsCodeOpensItsMessageAnotherCodeOffersScanLife() throws Exception {
        // A back-facing camera at orientation 90 is registered so the scanner's display
        // orientation can be checked against it.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        AppHost host = new AppHost();
        String cara = email("cara");
        Code code = codeMadeByIvy(host, cara);
        host.register("Cara Diaz", cara, "pw");

        host.start(new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class));
        // The scanner's mCamera field is read by reflection; with a back camera at 90 degrees, the
        // display orientation must be 90 and autofocus must have been requested.
        Camera camera = ReflectionHelpers.getField(host.current(), "mCamera");
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        // A link on a foreign host is an unsupported barcode; the negative button then just closes
        // the alert.
        host.scan("https://elsewhere.example/x");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_unsupported_barcode_text), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();

        // A service link scanned while Cara is signed in opens her insider text.
        host.scan("https://service.example/" + code.getUrl());
        assertTrue(host.current() instanceof ViewMessageActivity);
        assertEquals("Meet at noon", host.text("view_message_text"));

        assertTrue(host.back() instanceof ScannerActivity);
        // Going back must leave exactly one camera preview in the frame, not a second one added on
        // return.
        assertEquals(1, ((FrameLayout) host.view("camera_preview")).getChildCount());
        // Text that is not a link raises an alert whose positive button sends a market intent for
        // the package in the details link.
        host.scan("another code");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("market://details?id=com.ScanLife", host.outside.get(host.outside.size() - 1).getDataString());
    }
}
