/*
 * Runs as one JUnit test: registers a camera, builds an AppHost and launches the app, then
 * performs each step from the steps property through the host. After launch and after each step it
 * prints the current screen's visible views, a showing dialog, a new toast and intents sent to
 * other apps. Steps are a command word plus arguments; an unknown word throws.
 */
package com.jaldelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldelia.standin.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): launches the app under Robolectric with the stand-ins, runs the
 * steps given in the "steps" property (separated by ';') and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private AppHost host;
    /** The last image a screen showed, which "scan" alone shows the camera. */
    private static Bitmap lastImage;
    /**
     * Number of toasts already printed, so show prints only a toast that appeared since.
     */
    private int toasts;
    /**
     * Index of the next entry of host.outside to print, so each outside intent prints once.
     */
    private int outside;

    @Test
    public void run() throws Exception {
        // Gives camera 0 a default CameraInfo, whose facing is back, so the scanner screen finds a
        // camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        host = new AppHost();
        host.launch();
        show("launch");
        // A missing property gives "", one empty step that is skipped; "tap next_button; back"
        // gives "tap next_button" and " back", each trimmed.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                perform(step.trim());
                show(step.trim());
            }
        }
        BackendServer.stop();
    }

    private void perform(String step) {
        // A limit of 3 keeps the rest in words[2], so "type message_text hello world" types "hello
        // world".
        String[] words = step.split("\\s+", 3);
        // Everything after the command word, for steps that take one free-form argument such as a
        // URI or a view id.
        String argument = step.substring(words[0].length()).trim();
        switch (words[0]) {
            case "tap": host.tap(argument); break;
            // "type field" with no text clears the field.
            case "type": host.type(words[1], words.length > 2 ? words[2] : ""); break;
            case "item": host.tapItem(words[1], Integer.parseInt(words[2])); break;
            case "back": host.back(); break;
            // ActivityBase handles the home item by toggling the sliding menu; settle then runs
            // what it posted.
            case "home": shadowOf(host.current()).clickMenuItem(android.R.id.home); host.settle(); break;
            case "launch": host.launch(); break;
            case "open": host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(argument))); break;
            case "search": host.start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, argument)); break;
            // settle runs the spinner's selection listener, which is posted to the looper.
            case "pick": ((Spinner) host.view(words[1])).setSelection(Integer.parseInt(words[2])); host.settle(); break;
            case "scan":
                // A bare "scan" shows the camera the last image a screen printed, such as a code
                // the app just made.
                if (argument.isEmpty()) {
                    host.scan(lastImage);
                } else {
                    host.scan(argument);
                }
                break;
            case "contact": {
                // Form "contact name, phone, email", so the name itself cannot contain a comma.
                String[] contact = argument.split(",");
                host.contacts.addContact(contact[0].trim(), contact[1].trim(), contact[2].trim());
                break;
            }
            case "ok":
            case "cancel":
                // Acts on the most recently created alert dialog.
                ShadowAlertDialog.getLatestAlertDialog().getButton(words[0].equals("ok")
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                host.settle();
                break;
            default: throw new IllegalArgumentException("Unknown step: " + step);
        }
    }

    private void show(String step) {
        Activity activity = host.current();
        System.out.println("\n> " + step + "\n== " + (activity == null ? "(no screen)" : activity.getClass().getSimpleName()
                + " \"" + activity.getTitle() + "\""));
        if (activity != null) {
            print(activity.getWindow().getDecorView(), "  ");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog is still the latest one, so only a showing dialog is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        // shownToastCount is cumulative; if several toasts appeared during one step, only the
        // latest is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (; outside < host.outside.size(); outside++) {
            System.out.println("  to another app: " + host.outside.get(outside));
        }
    }

    private static void print(View view, String indent) {
        // Hidden views are skipped together with all their children.
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() > 0 ? name(view) : "";
        // Lists are matched before ViewGroup so every adapter row prints, laid out or not.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            System.out.println(indent + "list " + id + " (" + list.getCount() + " rows)");
            for (int i = 0; i < list.getCount(); i++) {
                // Each row is built fresh by the adapter, not taken from the screen.
                View row = list.getAdapter().getView(i, null, list);
                System.out.println(indent + "  row " + i + ": " + texts(row).trim());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof EditText) {
            // EditText and Button both extend TextView, so they are matched before the plain text
            // case.
            System.out.println(indent + "field " + id + ": [" + ((EditText) view).getText() + "]");
        } else if (view instanceof Button) {
            System.out.println(indent + "button " + id + ": (" + ((Button) view).getText() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text " + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                && id.length() > 0 && view.getResources().getResourcePackageName(view.getId()).equals(view.getContext().getPackageName())) {
            // Only bitmap images with an id from the app's own package are kept, so the last one
            // printed becomes the image for a bare scan.
            lastImage = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            System.out.println(indent + "image " + id + " " + lastImage.getWidth() + "x" + lastImage.getHeight());
        }
    }

    /** The id's resource name; ids made in code (no package byte) have none. */
    private static String name(View view) {
        // The top byte of a resource id is its package, for example 0x7f0a0012 >>> 24 gives 0x7f,
        // while a small generated id such as 5 gives 0.
        return view.getId() >>> 24 == 0 ? "" : view.getResources().getResourceEntryName(view.getId());
    }

    private static String texts(View view) {
        if (view instanceof ViewGroup) {
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
            return all.toString();
        }
        // Each text is followed by " | "; a row "Cara Diaz | " prints as "Cara Diaz |" after trim.
        return view instanceof TextView ? ((TextView) view).getText() + " | " : "";
    }
}
