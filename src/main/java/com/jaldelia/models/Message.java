/*
 * A serializable message model that is filled either through setters or from an org.json object,
 * in which case its comments are turned into Comment objects with Gson. The comments field may
 * hold a JSON array of comments or a single comment object, and both shapes end up in the same
 * list.
 */
package com.jaldelia.models;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Message implements Serializable
{
	private String content;
	private int messageType;
	private String url;
	
	public String codeId;
	
	/**
	 * Non-null after the JSONObject constructor, even if no comments were given; with the
	 * no-argument constructor it stays null until setComments is called.
	 */
	private ArrayList<Comment> comments;
	
	private String attachment;

	public Message() { }
	
	public Message(JSONObject messageInfo)
	{
		// Missing keys do not throw: optString gives an empty string and optInt gives 0.
		content = messageInfo.optString("content");
		messageType = messageInfo.optInt("messageType");
		url = messageInfo.optString("url");
		
		comments = new ArrayList<Comment>();
		
		JSONArray arrayComments  = messageInfo.optJSONArray("comments");
		if(arrayComments != null)
		{
			int commentsLength = arrayComments.length();
			
			for(int i = 0; i < commentsLength; i++)
			{
				// org.json gives each comment as a JSONObject (or its text); Gson reads it into a Comment.
				Comment item = new Gson().fromJson(String.valueOf(arrayComments.opt(i)), Comment.class);
				
				if(item != null)
				{
					comments.add(item);
				}
			}
		}
		else
		{
			// Not an array: the single value is read as one Comment; if the key is missing, opt
			// gives null, String.valueOf turns it into "null", Gson returns null for that and
			// nothing is added, so the list stays empty.
			Comment item = new Gson().fromJson(String.valueOf(messageInfo.opt("comments")), Comment.class);
			
			if(item != null)
			{
				comments.add(item);
			}
		}
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}
	
	public void setAttachment(String image)
	{
		attachment = image;
	}

	public String getAttachment()
	{
		return attachment;
	}

	public String getCodeId()
	{
		return codeId;
	}

	public void setCodeId(String codeId)
	{
		this.codeId = codeId;
	}
	
}
