// Stand-in for the Google Mobile Ads SDK (not served by any registry here), under the shortened
// names its caller VideoPreviewFragment uses. There is no ad network: nothing ever loads.
package com.google.android.gms.ads.y;

/** The rewarded ad's listener: a(b_2) when a reward is earned, e0() when the ad closes. */
public interface d_2 {
    void B();

    void a(b_2 rewardItem);

    void c(int errorCode);

    void D();

    void e0();

    void g0();

    void h0();

    void l0();
}
