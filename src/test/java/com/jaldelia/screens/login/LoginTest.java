/*
 * Robolectric tests of registering and signing in through AppHost, checking which screen follows,
 * what the shared preferences hold afterwards and the toast shown when the server refuses. The
 * __AUTHKEY__ and __PASSWORD__ keys are read directly, to see that a token is kept and a password
 * is not.
 */
package com.jaldelia.screens.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaldelia.AppHost;
import com.jaldelia.data.PreferenceUtil;
import com.jaldelia.screens.codecreation.CodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void registerSignsTheNewUserInAndATakenEmailShowsTheServersMessage() throws Exception {
        AppHost host = new AppHost();
        host.register("Ann Lee", "ann.register@mail.example", "secret1");

        assertTrue(host.current() instanceof CodeActivity);
        assertNotNull(PreferenceUtil.getFromPrefs(host.current(), "__AUTHKEY__", null));
        // The password must not be left in the preferences; only the token is kept.
        assertNull(PreferenceUtil.getFromPrefs(host.current(), "__PASSWORD__", null));

        // Registering the same email again is refused, so the app stays on LoginActivity and shows
        // the server's message in a toast.
        host.register("Ann Again", "ann.register@mail.example", "other");

        assertTrue(host.current() instanceof LoginActivity);
        assertEquals("This email is already registered.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInOpensCodeActivityAndLastsToTheNextLaunchAWrongPasswordShowsTheServersMessage() throws Exception {
        AppHost host = new AppHost();
        host.register("Bo Stone", "bo.signin@mail.example", "pass-bo");
        // Clearing the token signs the user out locally, so the next launch shows the sign-in
        // screen.
        PreferenceUtil.saveToPrefs(host.current(), "__AUTHKEY__", null);

        host.launch();
        host.tap("signInButton");
        host.type("loginEmailEditText", "bo.signin@mail.example");
        host.type("loginPasswordEditText", "wrong");
        host.tap("loginSubmitButton");

        // A wrong password leaves the user on LoginActivity; the email stays typed, so only the
        // password is entered again below.
        assertTrue(host.current() instanceof LoginActivity);
        assertEquals("Wrong email or password.", ShadowToast.getTextOfLatestToast());

        host.type("loginPasswordEditText", "pass-bo");
        host.tap("loginSubmitButton");

        assertTrue(host.current() instanceof CodeActivity);
        assertNull(PreferenceUtil.getFromPrefs(host.current(), "__PASSWORD__", null));
        // The token saved by the sign-in makes a fresh launch skip the login screen.
        assertTrue(host.launch() instanceof CodeActivity);
    }
}
