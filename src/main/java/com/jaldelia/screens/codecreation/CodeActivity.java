/*
 * Hosts the code creation steps as fragments in one container and runs the create-then-download
 * sequence through CodeService. The fragments report a Circle and a default Message back through
 * CreateCodeCallback; createCode wraps them in a Code, a progress dialog is shown,
 * CodeService.createCode calls back createProcessFinish, which starts downloadCode, whose callback
 * saves the code locally and shows CodeCreatedFragment. If the intent carries a "codeUrlKey", the
 * steps are skipped and the stored code is shown directly. The back key is handled here and
 * depends on that starting mode and on the depth of the fragment back stack.
 */
package com.jaldelia.screens.codecreation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jaldelia.R;
import com.jaldelia.data.CodeLocalStorageUtil;
import com.jaldelia.models.Circle;
import com.jaldelia.models.Code;
import com.jaldelia.models.Message;
import com.jaldelia.screens.history.ViewCodeHistoryActivity;
import com.jaldelia.screens.menu.ActivityBase;
import com.jaldelia.services.CodeService;
import com.jaldelia.services.CodeServiceAsyncInterface;

public class CodeActivity extends ActivityBase
							implements CodeServiceAsyncInterface,
										CreateCodeCallback
{	
	private ProgressDialog mProgressDialog;
	
	private Message mDefaultMessage;
	private Circle mCircle;
	
	private CodeService codeService;
	private CodeService.CreateCodeTask createCodeTask;
	private CodeService.DownloadCodeTask downloadCodeTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_code);
		
		codeService = new CodeService();
		
		createCodeTask = codeService.new CreateCodeTask();
		createCodeTask.delegate = this;
		
		downloadCodeTask = codeService.new DownloadCodeTask();
		downloadCodeTask.delegate = this;
		
		FragmentManager fragmentMgr = getSupportFragmentManager();
		
		Intent intent = getIntent();
		// Opened from history: the code comes from the local store and its QR image is made on the
		// device, so no network call is made.
		if(intent.getStringExtra("codeUrlKey") != null)
		{
			String codeUrlKey = intent.getStringExtra("codeUrlKey");
			Code code = CodeLocalStorageUtil.getCodeFromLocalDb(codeUrlKey, this);
			Bitmap qrCodeImage = CodeLocalStorageUtil.generateBitmapImageForCodeUrlKey(this, codeUrlKey, 300);
			goToCodeCreatedFragment(code, qrCodeImage);
		}
		else
		{
			// After a rotation the container holds the restored step, which is kept.
			Fragment messageFragment = fragmentMgr.findFragmentById(R.id.fragmentContainer);
			if(messageFragment == null)
			{
				MessageFragmentBase newMessageFragment = new MessageInsiderFragment();
				newMessageFragment.setCreateCodeCallback(this);
				
				// The first step is put on the back stack, so its depth is 1 on that step;
				// onKeyDown then finishes the activity instead of popping to an empty container.
				fragmentMgr.beginTransaction()
						.add(R.id.fragmentContainer, newMessageFragment)
						.addToBackStack(null)
						.commit();
			}
		}
	}

	public void requestCodeCreation(Code code)
	{
		// Shown here and dismissed in createProcessFinish on failure or in
		// downloadCodeProcessFinish in both cases, so every path through the two callbacks closes
		// it.
		mProgressDialog = new ProgressDialog(this);
	    mProgressDialog.setTitle("Loading");
	    mProgressDialog.setMessage(getString(R.string.txt_creating_message));
	    mProgressDialog.show();
    	
	    CodeService service = new CodeService();
	    service.createCode(code, this);
	}
	
	@Override
	public void createProcessFinish(Boolean result, Code code)
	{
		if(result)
		{
			// A successful create goes straight on to downloading the code and its QR image; the
			// dialog stays up until that finishes.
			CodeService service = new CodeService();
			service.downloadCode(code, this);
		}
		else
		{
			mProgressDialog.dismiss();
			Toast.makeText(this, "There was an error creating your code!", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void downloadCodeProcessFinish(Boolean result, Code code, Bitmap qrCode)
	{
		// Saved before the result is checked, so the code is stored locally even when the download
		// reports failure.
		CodeLocalStorageUtil.saveLocalCode(code, this);
		
		mProgressDialog.dismiss();
		
		if(result)
		{
			goToCodeCreatedFragment(code, qrCode);
		}
		else
		{
			Toast.makeText(this, "There was an error creating your code!", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void scanCodeProcessFinish(Boolean result, Message message)
	{
		// Implement fetch message from code here
	}
	
	@Override
	public void setDefaultMessage(Message defaultMessage)
	{
		mDefaultMessage = defaultMessage;
	}
	
	@Override
	public void setCircle(Circle circle)
	{
		mCircle = circle;
	}

	/**
	 * Uses whatever the fragments passed in earlier through setCircle and setDefaultMessage; a
	 * value that was never set goes into the Code as null.
	 */
	@Override
	public void createCode()
	{
		Code code = new Code();
		
		code.setCircle(mCircle);
		code.setDefaultMessage(mDefaultMessage);
		
		requestCodeCreation(code);
	}
	
	@Override
	public void showDefaultMessages()
	{
		FragmentManager fragmentMgr = getSupportFragmentManager();
		
		MessageDefaultFragment nextFragment = (MessageDefaultFragment) fragmentMgr.findFragmentById(R.layout.fragment_message_default);
		if(nextFragment == null)
		{
			nextFragment = new MessageDefaultFragment();
			nextFragment.setCreateCodeCallback(this);
		}

		// Replaces the current step and is added to the back stack, so Back returns to the
		// previous step.
		fragmentMgr.beginTransaction()
				.replace(R.id.fragmentContainer, nextFragment)
				.addToBackStack(null)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.commit();
	}
	
	private void goToCodeCreatedFragment(Code code, Bitmap qrCodeImage)
	{
		FragmentManager fragmentMgr = getSupportFragmentManager();
		
		Fragment nextFragment = fragmentMgr.findFragmentById(R.layout.fragment_code_created);
		if(nextFragment == null)
		{	
			nextFragment = CodeCreatedFragment.newInstance(code, qrCodeImage);
		}
		
		// Also put on the back stack, so Back from the result pops to the step before it when the
		// activity was started for creation.
		fragmentMgr.beginTransaction()
			.replace(R.id.fragmentContainer, nextFragment)
			.addToBackStack(null)
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
			.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		boolean handled = true;
		
		// A back press from a stored code goes to the history screen; otherwise it either finishes
		// the activity on the first step or pops one step. Back is always reported as handled, and
		// other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = getIntent();
			if(intent.getStringExtra("codeUrlKey") != null)
			{
				Intent newIntent = new Intent(getApplicationContext(), ViewCodeHistoryActivity.class);
				startActivity(newIntent);
				
				finish();
			}
			else
			{
				if(getSupportFragmentManager().getBackStackEntryCount() == 1)
				{
					finish();
				}
				else
				{
					super.onBackPressed();
				}	
			}
	  
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
	  
		return handled;
    }
}
