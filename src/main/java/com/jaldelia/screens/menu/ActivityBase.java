package com.jaldelia.screens.menu;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of every screen but login: builds the sliding menu, which the action-bar home button opens
 * and closes.
 */
public abstract class ActivityBase extends SlidingMenuBuilderBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createSlidingMenu(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            menu.toggle();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
