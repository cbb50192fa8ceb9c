// Stand-in for the Google Mobile Ads SDK's AdError: an error with a code, a message and a domain.
package com.google.android.gms.ads;

/** An ad error: code, message and the domain it comes from. */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }
}
