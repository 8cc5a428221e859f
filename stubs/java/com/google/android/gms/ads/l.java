// Stand-in for the Google Mobile Ads SDK (not served by any registry here), under the shortened
// names its caller VideoPreviewFragment uses. There is no ad network: nothing ever loads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.y.c_2;

public class l {
    /** The rewarded ad for this context. */
    public static c_2 a(Context context) {
        return new c_2();
    }
}
