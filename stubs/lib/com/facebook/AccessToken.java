// Stand-in for the Facebook SDK's AccessToken (Facebook's services cannot be reached here): the token a login issued, for the stand-in account it was issued for and the permissions asked; one is current until logout.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken sCurrent;

    private final String mUserId;
    final String email;
    final String name;
    final Set<String> permissions;

    /** Stand-in only (LoginManager issues tokens): a new token for this account and these permissions. */
    public AccessToken(String userId, String email, String name, Collection<String> permissions) {
        mUserId = userId;
        this.email = email;
        this.name = name;
        this.permissions = new HashSet<>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getUserId() {
        return mUserId;
    }
}
