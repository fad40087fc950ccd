package com.jaldelia.screens.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jaldelia.R;

/**
 * Startup fragment offering sign-in and registration.
 */
public class LoginStartupFragment extends Fragment {

	private Button mLoginButton;
	private Button mRegisterButton;

    /**
     * The view is inflated without attaching it, because the fragment manager adds it to the
     * container.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login_startup, container, false);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The buttons are looked up through the activity. This works only once the fragment's view
		// is part of the activity, which holds by onActivityCreated.
		mRegisterButton = (Button)getActivity().findViewById(R.id.registerButton);
		mRegisterButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// launch the register view
				
				FragmentManager fragmentMgr = getActivity().getSupportFragmentManager();
				
				// If the lookup finds nothing, each click creates a new RegisterUserFragment.
				Fragment registerFragment = fragmentMgr.findFragmentById(R.layout.fragment_register_user);
				if (registerFragment == null){
					registerFragment = new RegisterUserFragment();
					
				}
				// Using replace with addToBackStack means Back returns to this startup fragment.
				fragmentMgr.beginTransaction()
	            	.replace(R.id.loginFragmentContainer, registerFragment)
	            	.addToBackStack(null)
	            	.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
	            	.commit();
			}
		});
		
		mLoginButton = (Button)getActivity().findViewById(R.id.signInButton);
		mLoginButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// launch the login view
				FragmentManager fragmentMgr = getActivity().getSupportFragmentManager();
				
				// If the lookup finds nothing, each click creates a new LoginUserFragment.
				Fragment loginFragment = fragmentMgr.findFragmentById(R.layout.fragment_login_user);
				if (loginFragment == null){
					loginFragment = new LoginUserFragment();
					
				}
				fragmentMgr.beginTransaction()
	            	.replace(R.id.loginFragmentContainer, loginFragment)
	            	.addToBackStack(null)
	            	.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
	            	.commit();
			}
		});
	}
}
