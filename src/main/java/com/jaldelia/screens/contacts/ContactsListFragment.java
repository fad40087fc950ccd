/*
 * The host activity is cast to the listener in onAttach and owns the selection; this fragment only
 * queries contacts and asks the host for each row's checked state. onActivityCreated builds the
 * adapter and loads the first cursor, later search queries reload through the same adapter, and
 * onDestroy drops the last cursor.
 */
package com.jaldelia.screens.contacts;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.jaldelia.R;

/**
 * Lists the device's contacts by display name, or those matching the search query. A tap toggles
 * the contact in the host's selection; each row shows whether its contact is selected.
 */
public class ContactsListFragment extends ListFragment {

	/**
	 * Only the id and display name are read; the id becomes the contact URI that the host uses as
	 * the selection key.
	 */
	private static final String[] PROJECTION = { Contacts._ID, Contacts.DISPLAY_NAME };

	/**
	 * Implemented by the host activity, which keeps the selection.
	 */
	public interface OnContactsInteractionListener {
		boolean toggleSelection(Uri contactUri, String name);

		boolean isSelected(Uri contactUri);

		void onSelectionCleared();
	}

	private OnContactsInteractionListener mListener;
	private ContactsAdapter mAdapter;
	private String mSearchQuery;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement the listener.
		mListener = (OnContactsInteractionListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new ContactsAdapter(getActivity());
		setListAdapter(mAdapter);
		// The query runs on the main thread through ContentResolver.query, not through a loader.
		loadContacts();
	}

	/**
	 * May come before the list exists; the query is then used when it is first loaded.
	 */
	public void setSearchQuery(String query) {
		mSearchQuery = query;
		if (mAdapter != null) {
			loadContacts();
		}
	}

	private void loadContacts() {
		// A null query lists every contact; any non-null text, even an empty one, goes through the
		// filter URI, encoded so spaces or slashes stay in one path segment.
		Uri uri = mSearchQuery == null ? Contacts.CONTENT_URI
				: Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(mSearchQuery));
		Cursor cursor = getActivity().getContentResolver().query(uri, PROJECTION, null, null,
				Contacts.DISPLAY_NAME);
		// changeCursor swaps in the new cursor and closes the previous one.
		mAdapter.changeCursor(cursor);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// getItem returns the adapter's cursor moved to this position, so the name read below
		// belongs to the tapped row.
		Cursor cursor = (Cursor) mAdapter.getItem(position);
		// id is the row's _ID column, which CursorAdapter uses as item id, so this URI matches the
		// one built in bindView; the boolean result is ignored.
		mListener.toggleSelection(ContentUris.withAppendedId(Contacts.CONTENT_URI, id),
				cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
		// Redraws the rows so bindView asks the host again for each checked state.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAdapter != null) {
			// Closes the last cursor; the adapter is then empty.
			mAdapter.changeCursor(null);
		}
	}

	private class ContactsAdapter extends CursorAdapter {

		ContactsAdapter(Context context) {
			// Starts with no cursor and flags 0, so nothing requeries by itself; loadContacts
			// supplies every cursor.
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.contacts_list_row, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			CheckedTextView row = (CheckedTextView) view.findViewById(R.id.contact_name);
			row.setText(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
			long contactId = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
			row.setChecked(mListener.isSelected(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));
		}
	}
}
