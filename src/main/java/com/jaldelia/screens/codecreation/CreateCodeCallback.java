/*
 * Links the code creation fragments to their host activity: the fragments hand over a Circle and a
 * default Message, ask for the default-message step, or start code creation.
 */
package com.jaldelia.screens.codecreation;

import com.jaldelia.models.Circle;
import com.jaldelia.models.Message;

public interface CreateCodeCallback 
{
	public void setCircle(Circle circle);
	
	public void setDefaultMessage(Message defaultMessage);
	
	public void showDefaultMessages();
	
	public void createCode();
}
