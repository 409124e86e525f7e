/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.exception.SocializeException); not the
 * vendor's code.
 */
package com.umeng.socialize.exception;

/**
 * Why an authorisation or share failed.
 */
public class SocializeException extends Exception {
    public SocializeException(String message) {
        super(message);
    }
}
