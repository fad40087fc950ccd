package com.jaldelia.models;

import java.io.Serializable;

/**
 * Gson writes this as the body of a registration and reads the server's reply into it.
 */
public class User implements Serializable
{
	private String email;
	private String password;
	private String fullName;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
