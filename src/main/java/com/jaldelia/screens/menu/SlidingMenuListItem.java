/*
 * Holds one menu entry: a numeric Id used for dispatch and a display Name.
 */
package com.jaldelia.screens.menu;

public class SlidingMenuListItem {
    public int Id;
    public String Name;

    public SlidingMenuListItem() {
    }

    public SlidingMenuListItem(int id, String name) {
        Id = id;
        Name = name;
    }
}
