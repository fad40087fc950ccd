/*
 * The layout is inflated in onCreateView and its fields are found through the activity afterwards;
 * each tap reads the three fields into a new User and passes it to the host, which must be
 * LoginActivity or the click throws ClassCastException.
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
import com.jaldelia.models.User;

/**
 * Registration form. The new user goes to LoginActivity.requestRegister.
 */
public class RegisterUserFragment extends Fragment {

	private EditText mFullNameText;
	private EditText mEmailText;
	private EditText mPasswordText;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_register_user, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Looked up through the activity, so these ids must be unique in its whole view tree.
		mFullNameText = (EditText)getActivity().findViewById(R.id.registerFullNameEditText);
		mEmailText = (EditText)getActivity().findViewById(R.id.registerEmailEditText);
		mPasswordText = (EditText)getActivity().findViewById(R.id.registerPasswordEditText);

		Button registerButton = (Button)getActivity().findViewById(R.id.registerSubmitButton);
		registerButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// A fresh User on each tap; name and email are trimmed, the password is kept
				// exactly as typed.
				User user = new User();
				user.setFullName(mFullNameText.getText().toString().trim());
				user.setEmail(mEmailText.getText().toString().trim());
				user.setPassword(mPasswordText.getText().toString());
				((LoginActivity)getActivity()).requestRegister(user);
			}
		});
	}
}
