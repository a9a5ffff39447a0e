// Stand-in for the Facebook SDK's FacebookAuthorizationException (Facebook's services cannot be reached here): a login the stand-in refused (another user is still logged in).
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
