package com.jaldelia.screens.contacts;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jaldelia.R;
import com.jaldelia.screens.menu.ActivityBase;

import java.util.ArrayList;

/**
 * Contact picker that returns the chosen contacts as two parallel lists of URI strings and display
 * names under SELECTED_CONTACTS and SELECTED_CONTACT_NAMES.
 */
public class ContactsListActivity extends ActivityBase
	implements ContactsListFragment.OnContactsInteractionListener {	
	public final static String SELECTED_CONTACTS = "selected_contacts";
	public final static String SELECTED_CONTACT_NAMES = "selected_contact_names";
	private Button mDoneButton;
	
	private final static String TAG = "ContactsListActivity";
	
	/**
	 * Index i in the names list always belongs to index i here. Every add and remove touches both
	 * lists at the same index.
	 */
	private ArrayList<String> mSelectedContactUris = new ArrayList<String>();
	private ArrayList<String> mSelectedContactNames = new ArrayList<String>();	
	private boolean isSearchResultView = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_list);

		mDoneButton = (Button) findViewById(R.id.done_button);
		mDoneButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				
				// The listener reads the fields at click time, so it returns the lists set up
				// later in onCreate, even when nothing is selected.
				Intent result = new Intent();
				result.putStringArrayListExtra(SELECTED_CONTACTS, mSelectedContactUris);
				result.putStringArrayListExtra(SELECTED_CONTACT_NAMES, mSelectedContactNames);
				
				setResult(RESULT_OK, result);
				finish();
			}
		});
		
		mSelectedContactUris = getIntent().getStringArrayListExtra(SELECTED_CONTACTS);
		mSelectedContactNames = getIntent().getStringArrayListExtra(SELECTED_CONTACT_NAMES);
		
		// Missing extras come back as null. Empty lists keep toggleSelection and isSelected from
		// failing.
		if (mSelectedContactUris == null)
			mSelectedContactUris = new ArrayList<String>();
		if (mSelectedContactNames == null)
			mSelectedContactNames = new ArrayList<String>();
		
		// Get the intent, verify the action and get the query
	    if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
	      String searchQuery = getIntent().getStringExtra(SearchManager.QUERY);
	   	  ContactsListFragment contactsListFragment = (ContactsListFragment)getSupportFragmentManager().findFragmentById(R.id.contact_list);
	      isSearchResultView = true;
	      contactsListFragment.setSearchQuery(searchQuery);
	      String title = getString(R.string.contacts_list_search_results_title, searchQuery);
	      setTitle(title);
	    }
	}
	
	@Override
	public boolean toggleSelection(Uri contactUri, String name){
		String uri = contactUri.toString();
		boolean result  = false;
		// Contacts are matched by URI string only, and a URI is added only when absent, so it
		// never appears twice.
		if (mSelectedContactUris.contains(uri)){
			int index = mSelectedContactUris.indexOf(uri);
			if (index >= 0){
				mSelectedContactUris.remove(index);
				mSelectedContactNames.remove(index);
			}
			result = false;
		}
		else {
			mSelectedContactUris.add(uri);
			mSelectedContactNames.add(name);
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean isSelected(Uri contactUri){
		String uri = contactUri.toString();
		return mSelectedContactUris.contains(uri);

	}
	
	@Override
	public void onSelectionCleared() {
	}
	
	@Override
	public boolean onSearchRequested() {
		// On a search results screen another search is refused.
		return !isSearchResultView && super.onSearchRequested();
	}	
}
