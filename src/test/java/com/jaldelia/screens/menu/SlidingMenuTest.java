/*
 * Robolectric test of the sliding menu opened from the action-bar home button of ActivityBase
 * screens. It toggles the menu, walks through the entries by their position constants, and checks
 * that logging out forgets the stored token. choose is the shared step: it asserts the menu shows
 * after home and hides again after an entry is tapped, then returns the screen that entry led to,
 * from which the next entry is chosen.
 */
package com.jaldelia.screens.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;

import com.jaldelia.AppHost;
import com.jaldelia.data.PreferenceUtil;
import com.jaldelia.screens.AboutActivity;
import com.jaldelia.screens.ScannerActivity;
import com.jaldelia.screens.codecreation.CodeActivity;
import com.jaldelia.screens.history.ViewCodeHistoryActivity;
import com.jaldelia.screens.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

    /** Opens the menu from the action-bar home button and taps the entry at this position. */
    private static Object choose(AppHost host, int position) {
        // The current screen must extend ActivityBase, as getSlidingMenu is read from it.
        ActivityBase screen = (ActivityBase) host.current();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, screen.getSlidingMenu().getVisibility());
        host.tapItem("list", position);
        assertEquals(View.GONE, screen.getSlidingMenu().getVisibility());
        return host.current();
    }

    @Test
    public void homeTogglesTheMenuAndEachEntryOpensItsScreenLogOutForgetsTheToken() throws Exception {
        // A camera is registered with the shadow so that the scan entry can open the scanner.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        AppHost host = new AppHost();
        // System.nanoTime makes each run register a new email; a repeated one would be refused as
        // already registered.
        ActivityBase first = (ActivityBase) host.register("Kim Lowe", "kim.menu." + System.nanoTime() + "@mail.example", "pw");
        // Two home clicks open and then close the menu again, so it must end GONE.
        shadowOf(first).clickMenuItem(android.R.id.home);
        shadowOf(first).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, first.getSlidingMenu().getVisibility());

        assertTrue(choose(host, SlidingMenuList.LIST_ITEM_ABOUT_ID) instanceof AboutActivity);
        assertTrue(choose(host, SlidingMenuList.LIST_ITEM_HISTORY_ID) instanceof ViewCodeHistoryActivity);
        assertTrue(choose(host, SlidingMenuList.LIST_ITEM_SCAN_ID) instanceof ScannerActivity);
        assertTrue(choose(host, SlidingMenuList.LIST_ITEM_CREATE_ID) instanceof CodeActivity);

        // Log out comes last because it ends the session: the token is then null and a relaunch
        // shows the sign-in button again.
        assertTrue(choose(host, SlidingMenuList.LIST_ITEM_LOGOUT_ID) instanceof LoginActivity);
        assertNull(PreferenceUtil.getFromPrefs(host.current(), "__AUTHKEY__", null));
        host.launch();
        assertEquals("Sign in", host.text("signInButton"));
    }
}
