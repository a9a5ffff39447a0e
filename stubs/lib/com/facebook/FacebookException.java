// Stand-in for the Facebook SDK's FacebookException (Facebook's services cannot be reached here): a failed Facebook call.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
