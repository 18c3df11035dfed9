// Stand-in for the Facebook Audience Network ad SDK, which is not rebuilt here: no ad network is reachable.
package com.facebook.ads;

public interface Ad {
}
