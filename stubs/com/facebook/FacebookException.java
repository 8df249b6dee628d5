// Stand-in for com.facebook.FacebookException of the Facebook SDK: a failed login.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
