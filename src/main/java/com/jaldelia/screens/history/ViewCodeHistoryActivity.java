package com.jaldelia.screens.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.jaldelia.R;
import com.jaldelia.data.CodeLocalStorageUtil;
import com.jaldelia.models.Code;
import com.jaldelia.screens.codecreation.CodeActivity;
import com.jaldelia.screens.menu.ActivityBase;

import java.util.List;

/**
 * Shows locally stored codes. Tapping one opens CodeActivity for that code and closes this screen.
 */
public class ViewCodeHistoryActivity extends ActivityBase {
	private ListView mCodeHistoryListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FlurryAgent.logEvent("History Viewed");
		setContentView(R.layout.activity_view_code_history);
		mCodeHistoryListView = (ListView)findViewById(R.id.codeHistoryListView);

		// Asks local storage for 10 codes. The list shows exactly what comes back.
		List<Code> codes = CodeLocalStorageUtil.getRecentLocalCodes(10, this);
		
		mCodeHistoryListView.setAdapter(new ViewCodeHistoryListViewAdapter(this, codes));
		
		// Setup the click listener
		    mCodeHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
	        	// Returns the Code object the adapter holds for this row.
	        	Code codeClicked = (Code)mCodeHistoryListView.getItemAtPosition(position);

	  		Intent intent = new Intent(getApplicationContext(), CodeActivity.class);
			// CodeActivity receives the code through the "codeUrlKey" extra.
			intent.putExtra("codeUrlKey", codeClicked.getUrl());
			startActivity(intent);   	
			// Finishing here means going back from CodeActivity skips the history screen.
			finish();
	        }
	    });

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
