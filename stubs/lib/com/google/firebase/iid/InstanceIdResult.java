// Stand-in for Firebase's InstanceIdResult (Firebase cannot be reached here): the app instance's messaging token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
