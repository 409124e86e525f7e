/*
 * Holds the request code used for the Cordova login activity result.
 */
package org.apache.cordova;

public class CordovaRequestCode {

    public static final int CORDOVA_LOGIN_REQUESTCODE = 1111;
}
