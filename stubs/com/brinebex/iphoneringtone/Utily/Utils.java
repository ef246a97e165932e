/*
 * Stand-in for the ad network's interstitials: no ad SDK can be had here, so none is shown.
 */
package com.brinebex.iphoneringtone.Utily;

import android.content.Context;

public class Utils
{
    public static void showInterstitialIfNeed(Context context) {
    }
}
