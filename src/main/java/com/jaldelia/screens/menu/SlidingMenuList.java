/*
 * Defines the fixed menu entries as Id and label pairs and builds them in display order. The Ids
 * run from 0 to 4 in the order they are added, so each Id also equals its index in the returned
 * list.
 */
package com.jaldelia.screens.menu;

import java.util.ArrayList;
import java.util.List;

public final class SlidingMenuList {
    public static final int LIST_ITEM_CREATE_ID = 0;
    private static final String LIST_ITEM_CREATE_LABEL = "New Message";

    public static final int LIST_ITEM_SCAN_ID = 1;
    private static final String LIST_ITEM_SCAN_LABEL = "Scan Message";

    public static final int LIST_ITEM_HISTORY_ID = 2;
    private static final String LIST_ITEM_HISTORY_LABEL = "History";

    public static final int LIST_ITEM_ABOUT_ID = 3;
    private static final String LIST_ITEM_ABOUT_LABEL = "About";

    public static final int LIST_ITEM_LOGOUT_ID = 4;
    private static final String LIST_ITEM_LOGOUT_LABEL = "Log out";


    /**
     * Each call returns a new mutable ArrayList of five fresh items, so a caller may change its
     * list without affecting any other call.
     */
    public static final List<SlidingMenuListItem> getSlidingMenu() {
        List<SlidingMenuListItem> list = new ArrayList<SlidingMenuListItem>();
        list.add(new SlidingMenuListItem(LIST_ITEM_CREATE_ID, LIST_ITEM_CREATE_LABEL));
        list.add(new SlidingMenuListItem(LIST_ITEM_SCAN_ID, LIST_ITEM_SCAN_LABEL));
        list.add(new SlidingMenuListItem(LIST_ITEM_HISTORY_ID, LIST_ITEM_HISTORY_LABEL));
        list.add(new SlidingMenuListItem(LIST_ITEM_ABOUT_ID, LIST_ITEM_ABOUT_LABEL));
        list.add(new SlidingMenuListItem(LIST_ITEM_LOGOUT_ID, LIST_ITEM_LOGOUT_LABEL));
        return list;
    }
}
