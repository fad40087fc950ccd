package com.jeremyfeinstein.slidingmenu.lib.actionbar;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the sliding menu library's action-bar icon, which is not served: it shows the given
 * icon on the action bar's home button, which opens and closes the menu.
 */
public class ActionBarSlideIcon {

    private final Activity mActivity;
    private final int mIconRes;

    /**
     * The content description resources (0 for none) are not shown by this stand-in.
     */
    public ActionBarSlideIcon(Activity activity, int iconRes, int openContentDescRes, int closeContentDescRes) {
        mActivity = activity;
        mIconRes = iconRes;
    }

    /**
     * Called by the menu it is given to.
     */
    public void attach() {
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(mIconRes);
        }
    }
}
