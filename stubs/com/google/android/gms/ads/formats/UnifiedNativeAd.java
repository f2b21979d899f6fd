/*
 * Stand-in for the Google Mobile Ads native ad: the texts a native ad carries. No ad network is
 * reachable here, so only a caller's own subclass ever exists.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();
}
