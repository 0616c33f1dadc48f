// Stand-in for AccountKit: holds the token of the last phone sign-in (set by AccountKitActivity) in memory.
package com.facebook.accountkit;

public final class AccountKit {
    private static AccessToken currentAccessToken;

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public static void logOut() {
        currentAccessToken = null;
    }
}
