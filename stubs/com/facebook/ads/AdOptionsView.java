/*
 * Stand-in for the Audience Network's AdOptionsView: the "AdChoices" mark shown with a native ad.
 * The ad's layout (the real SDK's NativeAdLayout) is not needed here.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class AdOptionsView extends TextView {

    public AdOptionsView(Context context, NativeAdBase nativeAd, View nativeAdLayout) {
        super(context);
        setText("AdChoices");
    }
}
