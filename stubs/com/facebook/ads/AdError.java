// Stand-in for the Facebook Audience Network ad SDK, which is not rebuilt here: no ad network is reachable.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
