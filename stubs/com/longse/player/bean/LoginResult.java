// Stand-in for the maker's player library (com.longse.player), which no registry serves; no video is decoded.
package com.longse.player.bean;

/**
 * The event posted on EventBus after an account sign-in, so that views that depend on it refresh.
 */
public class LoginResult {

    public static LoginResult login() {
        return new LoginResult();
    }
}
