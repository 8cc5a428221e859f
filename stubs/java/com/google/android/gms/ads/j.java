// Stand-in for the Google Mobile Ads SDK (not served by any registry here), under the shortened
// names its caller VideoPreviewFragment uses. There is no ad network: nothing ever loads.
package com.google.android.gms.ads;

import android.content.Context;

/** The interstitial ad: never loaded, so b() is false and the caller applies the wallpaper directly. */
public class j {
    public j(Context context) {
    }

    /** The ad unit id. */
    public void a(String adUnitId) {
    }

    /** Asks for an ad: none ever comes. */
    public void a(d_2 request) {
    }

    /** The listener whose a() runs when a shown ad closes. */
    public void a(b_2 listener) {
    }

    /** Whether an ad is loaded. */
    public boolean b() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void c() {
    }
}
