/*
 * Stand-in for the Open Measurement SDK (the ad SDK's build of it): sessions are recorded in
 * AdSession.sessions() and each session records, in order, what happened on it (events()).
 */
package com.iab.omid.library.nativo.adsession;

import java.util.List;

public class AdSessionContext {
    public final Partner partner;
    public final String omidJsScript;
    public final List<VerificationScriptResource> scripts;
    public final String customReferenceData;
    public final String contentUrl;

    private AdSessionContext(Partner partner, String omidJsScript, List<VerificationScriptResource> scripts,
                             String customReferenceData, String contentUrl) {
        this.partner = partner;
        this.omidJsScript = omidJsScript;
        this.scripts = scripts;
        this.customReferenceData = customReferenceData;
        this.contentUrl = contentUrl;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScript,
            List<VerificationScriptResource> scripts, String customReferenceData, String contentUrl) {
        return new AdSessionContext(partner, omidJsScript, scripts, customReferenceData, contentUrl);
    }
}
