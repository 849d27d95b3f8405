package com.calvabex.ads.nativo;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view a native ad of the ad SDK is placed into; the SDK inflates the ad's template inside.
 */
public class NativoLayout extends FrameLayout {
    public NativoLayout(Context context) {
        super(context);
    }
}
