package com.jaldelia.models;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a code as the server returns it.
 */
public class Comment implements Serializable
{
	private String text;
	private String userEmail;
	private Date commentDate;

	public String getText() {
		return text;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public Date getCommentDate() {
		return commentDate;
	}
}
