// Stand-in for the Google Mobile Ads SDK (not served by any registry here), under the shortened
// names its caller VideoPreviewFragment uses. There is no ad network: nothing ever loads.
package com.google.android.gms.ads.y;

/** The rewarded ad: never loaded, so w() is false. */
public class c_2 {
    /** The listener of its reward and close events. */
    public void a(d_2 listener) {
    }

    /** Asks for an ad for this ad unit id: none ever comes. */
    public void a(String adUnitId, com.google.android.gms.ads.d_2 request) {
    }

    /** Whether an ad is loaded. */
    public boolean w() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void y() {
    }
}
