package com.jaldelia.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * The insiders of a code and their secret message. memberUris are contact URIs on this device;
 * members are the phone numbers and email addresses sent to the server in their place.
 */
public class Circle implements Serializable
{
	private List<String> memberUris;
	private List<String> members;
	private List<String> memberNames;
	private Message message;

	public List<String> getMemberUris() {
		return memberUris;
	}

	public void setMemberUris(List<String> memberUris) {
		this.memberUris = memberUris;
	}

	public void setMembers(List<String> members) {
		this.members = members;
	}

	public void setMemberNames(List<String> memberNames) {
		this.memberNames = memberNames;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	/**
	 * The members' display names joined by commas, or "" when there are none.
	 */
	public String getListOfInsiders()
	{
		return memberNames == null ? "" : TextUtils.join(", ", memberNames);
	}
}
