/*
 * Callbacks a calling context implements to receive login and registration outcomes.
 */
package com.jaldelia.services;

public interface LoginServiceAsyncResponseInterface {
	public void loginProcessFinish(Boolean success, String message);	
	public void registerProcessFinish(Boolean success, String message);
}
