/*
 * A serializable model of a created code that links a URL key and an id to an owner, a default
 * Message, a Circle and a creation time, and converts itself to and from JSON with Gson. Dates are
 * written and read with the same pattern that getDisplayDate uses, so JSON text and on-screen text
 * share one date format.
 */
package com.jaldelia.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Code implements Serializable
{	
	private String url;
	private String id;
	
	private User owner;
	/**
	 * Stamped with the time the object is built, so a Code made with the no-argument constructor
	 * already has a date before it is sent or saved.
	 */
	private Date creationDate = new Date();
	
	private Message defaultMessage;
	private Circle circle;
	
	public Code() { }
	
	public Code (JSONObject codeInfo)
	{
	}

	public String getUrl() 
	{
		return url;
	}

	public void setUrl(String url) 
	{
		this.url = url;
	}

	public Circle getCircle()
	{
		return circle;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCircle(Circle circle) {
		this.circle = circle;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public Message getDefaultMessage() {
		return defaultMessage;
	}

	public void setDefaultMessage(Message defaultMessage) {
		this.defaultMessage = defaultMessage;
	}
	
	/**
	 * Joins the given base and the URL key with one slash, so "base" and key "k1" give "base/k1";
	 * a null key yields "base/null".
	 */
	public String getImageUrl(String code_image_url)
	{
		return code_image_url + "/" + getUrl();
	}
	
	public String getAsJson()
    {
		// The date pattern stops at minutes, so seconds and milliseconds of creationDate are lost
		// in the JSON.
		Gson gson = new GsonBuilder().setDateFormat("MMMM dd, yyyy, h:mm a z").create();
		return gson.toJson(this, Code.class);
    }

    /**
     * Must be read with the same date pattern as getAsJson, or Gson cannot parse the stored
     * creationDate back.
     */
    public static Code getAsCode(String json)
    {
    	Gson gson = new GsonBuilder().setDateFormat("MMMM dd, yyyy, h:mm a z").create();
    	return gson.fromJson(json, Code.class);
    }

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	
	/**
	 * A new SimpleDateFormat is built on every call; the month name and zone come from the
	 * device's default locale and time zone.
	 */
	public String getDisplayDate()
	{
		SimpleDateFormat simpleDate =  new SimpleDateFormat("MMMM dd, yyyy, h:mm a z");
		return simpleDate.format(creationDate);
	}
	
}
