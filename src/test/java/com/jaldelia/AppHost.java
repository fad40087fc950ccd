package com.jaldelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelia.camera.CameraPreview;
import com.jaldelia.data.PreferenceUtil;
import com.jaldelia.data.QREncoder;
import com.jaldelia.screens.login.LoginActivity;
import com.jaldelia.standin.BackendServer;
import com.jaldelia.standin.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Plays the phone for the tests and the start command: starts the backend and contacts stand-ins,
 * launches the app's activities and follows every activity they start or finish, handing results
 * back. Intents for other apps, and the implicit intents the app's screens start, are kept in
 * {@link #outside}.
 */
public class AppHost {

    public final ContactsProvider contacts;
    public final List<Intent> outside = new ArrayList<>();
    private final Deque<Screen> stack = new ArrayDeque<>();

    private static class Screen {
        ActivityController<? extends Activity> controller;
        int requestCode;
        Intent intent;
    }

    public AppHost() throws Exception {
        BackendServer.start();
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Background work runs at once; its results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A new launch of the app from its launcher. */
    public Activity launch() {
        return start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Forgets the signed-in user, then registers through the login screens from a new launch. */
    public Activity register(String name, String email, String password) {
        PreferenceUtil.saveToPrefs(RuntimeEnvironment.getApplication(), "__AUTHKEY__", null);
        launch();
        tap("registerButton");
        type("registerFullNameEditText", name);
        type("registerEmailEditText", email);
        type("registerPasswordEditText", password);
        return tap("registerSubmitButton");
    }

    /** On the insider step: writes the secret for a new contact, Cara Diaz, and moves on. */
    public Activity writeInsiderMessage(String secret, String caraEmail) {
        contacts.addContact("Cara Diaz", "+1 555 0100", caraEmail);
        type("message_text", secret);
        tap("select_contacts_button");
        tapItem("list", 0);
        tap("done_button");
        return tap("next_button");
    }

    /** Starts an activity of the app as another app or the launcher would, then follows it. */
    public Activity start(Intent intent) {
        open(resolve(intent), -1);
        return settle();
    }

    /** The intent aimed at the app's activity that takes it by the manifest, or null. */
    private static Intent resolve(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null || !target.activityInfo.packageName.equals(app.getPackageName())) {
            return null;
        }
        return new Intent(intent).setClassName(app, target.activityInfo.name);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs the main looper and follows the started and finished activities until all is still. */
    public Activity settle() {
        boolean moved = true;
        while (moved) {
            shadowOf(Looper.getMainLooper()).idle();
            moved = false;
            Activity top = current();
            if (top == null) {
                break;
            }
            IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            if (started != null) {
                moved = true;
                // An implicit intent goes to another app, as a phone has a browser and a store.
                Intent ours = started.intent.getComponent() == null ? null : resolve(started.intent);
                if (ours != null) {
                    stack.peek().controller.pause();
                    open(ours, started.requestCode);
                } else {
                    outside.add(started.intent);
                }
            } else if (top.isFinishing()) {
                moved = true;
                Screen done = stack.pop();
                done.controller.pause().stop().destroy();
                Activity below = current();
                if (below != null) {
                    if (done.requestCode >= 0) {
                        shadowOf(below).receiveResult(done.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                    }
                    stack.peek().controller.restart().resume();
                }
            }
        }
        return current();
    }

    private void open(Intent intent, int requestCode) {
        try {
            Screen screen = new Screen();
            screen.intent = intent;
            screen.requestCode = requestCode;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screen.controller = Robolectric.buildActivity(type, intent);
            stack.push(screen);
            screen.controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows the scanner's camera a QR code of this text. */
    public void scan(String text) {
        scan(QREncoder.encodeQRCode(current(), text, 300, true));
    }

    /** Brings up the preview surface as the device would, then shows the camera a frame holding this image. */
    public void scan(Bitmap code) {
        FrameLayout frame = (FrameLayout) view("camera_preview");
        CameraPreview preview = (CameraPreview) frame.getChildAt(frame.getChildCount() - 1);
        ShadowSurfaceView.FakeSurfaceHolder live = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface(new SurfaceTexture(0));
            }
        };
        ReflectionHelpers.setField(preview, "mHolder", live);
        preview.surfaceChanged(live, PixelFormat.RGBA_8888, 640, 480);

        Activity scanner = current();
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // zxing misses a few codes in one orientation, so as a user turns the phone, each frame
        // shows the square code a quarter turn further until the scanner reads it.
        for (int turn = 0; turn < 4 && current() == scanner
                && (Boolean) ReflectionHelpers.getField(scanner, "decodeImage"); turn++) {
            byte[] yuv = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(yuv, (byte) 255);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    int frameX = x, frameY = y;
                    for (int i = 0; i < turn; i++) {
                        int was = frameX;
                        frameX = code.getWidth() - 1 - frameY;
                        frameY = was;
                    }
                    yuv[frameY * size.width + frameX] = (byte) (code.getPixel(x, y) == 0xff000000 ? 0 : 255);
                }
            }
            shadowOf(camera).invokePreviewCallback(yuv);
            settle();
        }
    }

    /** Turns the phone: the current activity is recreated from its saved state. */
    public Activity rotate() {
        stack.peek().controller.recreate();
        return settle();
    }

    /** Clicks the view with this id name on the current screen. */
    public Activity tap(String idName) {
        view(idName).performClick();
        return settle();
    }

    /** Types into the text field with this id name. */
    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    /** Taps a row of the list with this id name ("list" for the platform's list id). */
    public Activity tapItem(String listIdName, int position) {
        ListView list = (ListView) view(listIdName);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        return settle();
    }

    /** Presses the Back key. */
    public Activity back() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        current().dispatchKeyEvent(down);
        current().dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        return settle();
    }

    public View view(String idName) {
        Activity activity = current();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(idName, "id", "android");
        }
        View view = activity.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("No view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }
}
