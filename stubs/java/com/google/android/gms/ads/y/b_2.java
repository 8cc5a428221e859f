// Stand-in for the Google Mobile Ads SDK (not served by any registry here), under the shortened
// names its caller VideoPreviewFragment uses. There is no ad network: nothing ever loads.
package com.google.android.gms.ads.y;

/** A reward item. */
public interface b_2 {
}
