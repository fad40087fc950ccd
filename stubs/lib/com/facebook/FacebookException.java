package com.facebook;

/**
 * Stand-in for the Facebook SDK's exception: a share that could not be handed to the Facebook app.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
