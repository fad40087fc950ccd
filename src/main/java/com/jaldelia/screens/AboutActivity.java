/*
 * Shows the about screen and writes a version label into it.
 */
package com.jaldelia.screens;

import android.os.Bundle;

import com.jaldelia.R;
import com.jaldelia.component.TextView;
import com.jaldelia.screens.menu.ActivityBase;

public class AboutActivity extends ActivityBase
{

	private TextView mVersionText;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_about);
	    
	    mVersionText = (TextView)findViewById(R.id.versionLabel);
	    // The version shown is a fixed string in code, so it must be changed here when the build
	    // version changes.
	    mVersionText.setText("Version 1.0.47");
	}
}
