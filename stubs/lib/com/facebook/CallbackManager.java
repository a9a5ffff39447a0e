// Stand-in for the Facebook SDK's CallbackManager (Facebook's services cannot be reached here): takes the activity results of Facebook requests to the callbacks registered for them.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /** True when the result belonged to a registered Facebook request. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
