/*
 * Stand-in for the ad network's native-ad loader: no ad SDK can be had here, so no ad is ever
 * loaded and the ad rows stay hidden.
 */
package com.brinebex.iphoneringtone.Utily;

public class NativeLoader
{
    public static boolean isLoaded() {
        return false;
    }

    public static Object getUnifiedNativeAd() {
        return null;
    }
}
