package com.calvabex.ads;

import com.google.android.gms.ads.AdRequest;

public class AdUtils {

    /**
     * Builds an Ad Manager request carrying the section's custom targeting. The macro holds
     * key=value pairs joined by '&' (for example "section=home&pos=feed"); null adds none.
     */
    public static AdRequest createDFPAdRequest(String customMacro) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (customMacro != null) {
            for (String pair : customMacro.split("&")) {
                String[] keyValue = pair.split("=", 2);
                builder.addCustomTargeting(keyValue[0], keyValue[1]);
            }
        }
        return builder.build();
    }
}
