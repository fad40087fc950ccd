/*
 * The entry list is read once per fragment, its names fill a plain text list, and a tapped row's
 * position indexes back into that same list, so both keep one order. setMenuBuilder must be called
 * before any tap, or the click throws NullPointerException.
 */
package com.jaldelia.screens.menu;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sliding menu's entries. A tap closes the menu and hands the entry to the builder.
 */
public class SlidingMenuListFragment extends ListFragment {
    private SlidingMenuBuilderBase menuBuilder;
    private final List<SlidingMenuListItem> items = SlidingMenuList.getSlidingMenu();

    public void setMenuBuilder(SlidingMenuBuilderBase menuBuilder) {
        this.menuBuilder = menuBuilder;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<String> names = new ArrayList<String>();
        for (SlidingMenuListItem item : items) {
            names.add(item.Name);
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The menu is closed before the builder handles the entry.
        menuBuilder.getSlidingMenu().toggle();
        menuBuilder.onListItemClick(items.get(position));
    }
}
