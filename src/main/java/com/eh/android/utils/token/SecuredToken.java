package com.eh.android.utils.token;

/** A service token with the validation key made from it. */
public class SecuredToken {

    public final String token;
    public final String validationKey;

    public SecuredToken(String token, String validationKey) {
        this.token = token;
        this.validationKey = validationKey;
    }
}
