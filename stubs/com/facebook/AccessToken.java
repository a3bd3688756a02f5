// Stand-in for the Facebook Android SDK's com.facebook.AccessToken: the token of the stand-in sign-in,
// kept for the run (set by a successful sign-in, cleared by LoginManager.logOut).
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
