/*
 * Plain stand-in for the Dropbox SDK v1, a sign-in service that is not rebuilt here. Nothing in
 * the app starts an authentication, so none ever succeeds.
 */
package com.dropbox.client2.session;

public class AppKeyPair extends TokenPair {
    public AppKeyPair(String key, String secret) {
        super(key, secret);
    }
}
