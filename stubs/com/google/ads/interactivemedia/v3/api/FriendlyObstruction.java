/*
 * Stand-in for the interactive media ads (VAST video ad) SDK: it reads the VAST document it is given
 * (tag URL or inline) for its media file and drives the app's VideoAdPlayer with it.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.View;

public class FriendlyObstruction {
    public final View view;
    public final FriendlyObstructionPurpose purpose;
    public final String reason;

    FriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        this.view = view;
        this.purpose = purpose;
        this.reason = reason;
    }
}
