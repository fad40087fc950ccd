/*
 * Robolectric tests of the app's entry points. Each test builds a fresh AppHost, launches or
 * starts a screen through it and reads views back by their id names. Together they check the start
 * screen's two buttons and their font, which screen a launch picks from the stored token and
 * server preferences, and the version text on the about screen.
 */
package com.jaldelia.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.jaldelia.AppHost;
import com.jaldelia.R;
import com.jaldelia.component.Button;
import com.jaldelia.data.PreferenceUtil;
import com.jaldelia.screens.codecreation.CodeActivity;
import com.jaldelia.screens.login.LoginActivity;
import com.jaldelia.util.Typefaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsSignInAndRegisterInTheCustomFont() throws Exception {
        AppHost host = new AppHost();
        Activity login = host.launch();

        assertTrue(login instanceof LoginActivity);
        assertEquals("Sign in", host.text("signInButton"));
        assertEquals("Register", host.text("registerButton"));
        Button signIn = (Button) host.view("signInButton");
        // assertSame compares identity, so the button must hold the very Typeface instance that
        // Typefaces.get returns for the font named in the custom_font string resource; an equal
        // typeface built anew from the same file would fail.
        assertSame(Typefaces.get(login, login.getString(R.string.custom_font)), signIn.getTypeface());

        // A rotation keeps the restored start screen alone in its container.
        host.rotate();
        // Only direct children are counted, so a start screen added again on top of the restored
        // one would give 2 and fail.
        assertEquals(1, ((ViewGroup) host.view("loginFragmentContainer")).getChildCount());
    }

    @Test
    public void aStoredTokenForTheDefaultServerForwardsToCodeActivity() throws Exception {
        AppHost host = new AppHost();
        // A stored token alone is not enough: while the server preference names another server,
        // the launch still stops at LoginActivity.
        PreferenceUtil.saveToPrefs(RuntimeEnvironment.getApplication(), "__AUTHKEY__", "token");
        PreferenceUtil.saveToPrefs(RuntimeEnvironment.getApplication(), "__SERVER__", "https://other.example");
        assertTrue(host.launch() instanceof LoginActivity);

        // Storing null under the server key leaves the default server in effect, and the same
        // token now forwards the launch to CodeActivity.
        PreferenceUtil.saveToPrefs(RuntimeEnvironment.getApplication(), "__SERVER__", null);
        assertTrue(host.launch() instanceof CodeActivity);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        AppHost host = new AppHost();
        host.start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));

        // The expected text is a fixed literal, so it has to change along with the version the
        // about screen shows.
        assertEquals("Version 1.0.47", host.text("versionLabel"));
    }
}
