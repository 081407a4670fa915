// Stand-in for the Brightcove Media API SDK's BCException: an error answer from the Media API.
package com.brightcove.mobile.mediaapi;

public class BCException extends Exception {
    public BCException(String message) {
        super(message);
    }
}
