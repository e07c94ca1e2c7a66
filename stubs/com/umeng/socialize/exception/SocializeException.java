// Stand-in for the social SDK (com.umeng.socialize), which is not served: the error that a failed
// sign-in reports.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
    public SocializeException(String message) {
        super(message);
    }
}
