/*
 * The layout is inflated in onCreateView, and its views are looked up through the activity once
 * that exists; a tap passes the entered email and password to the host.
 */
package com.jaldelia.screens.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jaldelia.R;

/**
 * Sign-in form. The email and password go to LoginActivity.requestLogin.
 */
public class LoginUserFragment extends Fragment {

	private EditText mEmailText;
	private EditText mPasswordText;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login_user, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mEmailText = (EditText)getActivity().findViewById(R.id.loginEmailEditText);
		mPasswordText = (EditText)getActivity().findViewById(R.id.loginPasswordEditText);

		// Looked up through the activity, so these ids must be unique in its whole view tree.
		Button loginButton = (Button)getActivity().findViewById(R.id.loginSubmitButton);
		loginButton.setOnClickListener(new View.OnClickListener(){
			// The email is trimmed but the password is passed as typed, so its spaces count; the
			// cast throws if the host is not LoginActivity.
			public void onClick(View v){
				((LoginActivity)getActivity()).requestLogin(mEmailText.getText().toString().trim(),
						mPasswordText.getText().toString());
			}
		});
	}
}
