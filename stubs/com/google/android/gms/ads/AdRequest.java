// Stand-in for the Google AdMob ad SDK, which is not rebuilt here: no ad network is reachable.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
