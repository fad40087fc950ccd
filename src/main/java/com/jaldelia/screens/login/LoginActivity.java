package com.jaldelia.screens.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.jaldelia.R;
import com.jaldelia.data.PreferenceUtil;
import com.jaldelia.models.User;
import com.jaldelia.screens.codecreation.CodeActivity;
import com.jaldelia.services.LoginService;
import com.jaldelia.services.LoginServiceAsyncResponseInterface;

/**
 * Entry screen. It either forwards straight to CodeActivity or shows the startup fragment for
 * sign-in and registration.
 */
public class LoginActivity extends FragmentActivity implements LoginServiceAsyncResponseInterface 
{
	private ProgressDialog mProgressDialog;
	LoginService loginService;
	LoginService.UserLoginTask userLoginTask;
	LoginService.UserRegisterTask userRegisterTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		FlurryAgent.logEvent("Masq App Launched");
		super.onCreate(savedInstanceState);
		// skip the login screens if an auth key is stored for the default server
		if (PreferenceUtil.getFromPrefs(this, "__AUTHKEY__", null) != null && PreferenceUtil.getFromPrefs(this, "__SERVER__", "https://masq.example").equals("https://masq.example")){
			// Pass the user right to the code activity
			FlurryAgent.logEvent("Automatic Login");
			Intent intent = new Intent(this, CodeActivity.class);
			startActivity(intent);
			// Finishing means going back from CodeActivity does not return to login.
			finish();
		}
		else {
			// show the login startup fragment
			setContentView(R.layout.activity_login);
			FragmentManager fragmentManager = getSupportFragmentManager();
			// If the container holds no restored fragment, a new LoginStartupFragment is added to it.
			Fragment startupFragment = fragmentManager.findFragmentById(R.id.loginFragmentContainer);
			if(startupFragment == null)
			{
				startupFragment = new  LoginStartupFragment();			
				fragmentManager.beginTransaction().add(R.id.loginFragmentContainer, startupFragment).commit();
			}
		}
	}

	public void requestLogin(String userName, String password)
	{	  
		// Each request creates a new dialog. The finish callbacks dismiss whichever one was
		// created last.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Logging in...");
		mProgressDialog.show();
		
		loginService = new LoginService();
		userLoginTask = loginService.new UserLoginTask();
		userLoginTask.delegate = this;
		loginService.login(userName, password, this);
	}
	public void requestRegister(User user)
	{	  
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Processing...");
		mProgressDialog.show();
		
		loginService = new LoginService();
		userRegisterTask = loginService.new UserRegisterTask();
		userRegisterTask.delegate = this;
		loginService.register(user, this);
	}

	// Once the registration is processed, we receive the result here.
	@Override
	public void registerProcessFinish(Boolean success, String message) {
		// The dialog is dismissed before branching, so it closes on both success and failure. This
		// assumes requestRegister ran first and set the dialog.
		mProgressDialog.dismiss();
		Log.v("LoginActivity", "Register Finished");
		FlurryAgent.logEvent("Register Complete");
		if (success){
			Intent intent = new Intent(this, CodeActivity.class);
	        startActivity(intent);
	        finish();
		}
		else {
			// On failure the message is shown and the user stays on this screen to retry.
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		
	}
	
	// Once the login is processed, we receive the result here.
	@Override
	public void loginProcessFinish(Boolean success, String message) {
		mProgressDialog.dismiss();
		Log.v("LoginActivity", "Login Finished");
		FlurryAgent.logEvent("Login Complete");
		if (success){
			Intent intent = new Intent(this, CodeActivity.class);
	        startActivity(intent);
	        finish();
		}
		else {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		
	}
	
}
