/*
 * Stand-in for the ad network's native-ad template view: no ad SDK can be had here. It is an
 * empty FrameLayout that takes whatever NativeLoader hands it and shows nothing.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class KDNative extends FrameLayout
{
    public KDNative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(Object nativeAd) {
    }
}
