/*
 * Builds a sliding side menu for a host activity and routes menu picks to other screens.
 * createSlidingMenu must run first. It stores the host in the activity field, configures and
 * attaches the SlidingMenu, and installs a SlidingMenuListFragment into the menu frame with this
 * builder passed to it. onListItemClick maps a chosen item's Id to a screen using the constants
 * from SlidingMenuList. getSlidingMenu exposes the menu, which stays null until createSlidingMenu
 * has run.
 */
package com.jaldelia.screens.menu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.actionbar.ActionBarSlideIcon;
import com.jaldelia.R;
import com.jaldelia.data.PreferenceUtil;
import com.jaldelia.screens.AboutActivity;
import com.jaldelia.screens.ScannerActivity;
import com.jaldelia.screens.codecreation.CodeActivity;
import com.jaldelia.screens.history.ViewCodeHistoryActivity;
import com.jaldelia.screens.login.LoginActivity;

public abstract class SlidingMenuBuilderBase extends FragmentActivity {
    protected Activity activity;
    protected SlidingMenu menu = null;

    public void createSlidingMenu(FragmentActivity activity) {
        this.activity = activity;
        menu = new SlidingMenu(activity);
        menu.setTouchModeAbove(1);
        menu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
        menu.setShadowDrawable(R.drawable.drawer_shadow);
        menu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        menu.setFadeDegree(0.35f);

        menu.attachToActivity(activity, 0);

        menu.setMenu(R.layout.sliding_menu_frame);

        menu.setActionBarSlideIcon(new ActionBarSlideIcon(this.activity, R.drawable.ic_drawer, 0, 0));

        SlidingMenuListFragment slidingMenuListFragment = new SlidingMenuListFragment();
        // The fragment is given this builder before it is committed into R.id.sliding_menu_frame,
        // the container that setMenu placed in the menu just above.
        slidingMenuListFragment.setMenuBuilder(this);
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.sliding_menu_frame, slidingMenuListFragment)
                .commit();
    }

    public SlidingMenu getSlidingMenu() {
        return menu;
    }

    /**
     * Starts the screen that matches the item's Id, using the host stored by createSlidingMenu, so
     * that method must have run first. An Id with no matching case does nothing. Only logout
     * finishes the host, so the other picks leave it on the back stack.
     */
    public void onListItemClick(SlidingMenuListItem selectedSlidingMenuListItem) {
        switch (selectedSlidingMenuListItem.Id) {
            case SlidingMenuList.LIST_ITEM_CREATE_ID:
                activity.startActivity(new Intent(activity, CodeActivity.class));
                break;
            case SlidingMenuList.LIST_ITEM_SCAN_ID:
                activity.startActivity(new Intent(activity, ScannerActivity.class));
                break;
            case SlidingMenuList.LIST_ITEM_HISTORY_ID:
                activity.startActivity(new Intent(activity, ViewCodeHistoryActivity.class));
                break;
            case SlidingMenuList.LIST_ITEM_ABOUT_ID:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                break;
            case SlidingMenuList.LIST_ITEM_LOGOUT_ID:
                // Forgetting the token makes the next launch show the login start screen.
                PreferenceUtil.saveToPrefs(activity, "__AUTHKEY__", null);
                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
                break;
        }
    }
}
