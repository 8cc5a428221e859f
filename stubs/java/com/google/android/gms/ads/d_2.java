// Stand-in for the Google Mobile Ads SDK (not served by any registry here), under the shortened
// names its caller VideoPreviewFragment uses. There is no ad network: nothing ever loads.
package com.google.android.gms.ads;

/** An ad request. */
public class d_2 {

    /** Its builder. */
    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
