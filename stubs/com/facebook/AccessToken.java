package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken (sign-in is not rebuilt here). It holds a user id
 * and a token; no one is signed in unless a caller sets the current token.
 */
public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Kept in memory only, unlike the SDK, which also persists it.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** The signed-in user's id (the real SDK's getUserId). */
    public String Tb() {
        return userId;
    }

    /** The token text (the real SDK's getToken). */
    public String PI() {
        return token;
    }
}
