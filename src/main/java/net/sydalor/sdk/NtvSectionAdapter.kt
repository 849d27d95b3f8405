package net.sydalor.sdk

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import net.sydalor.sdk.injectable.NtvInjectable
import net.sydalor.sdk.injectable.NtvInjectableType

/**
 * The app's side of a section: told of received, assigned, placed and failed ads, and asked to
 * open clicks.
 */
interface NtvSectionAdapter {
    fun didReceiveAd(prefetched: Boolean, sectionUrl: String)

    fun didAssignAdToLocation(cellIndex: Int, ntvAdData: NtvAdData, sectionUrl: String, view: ViewGroup)

    fun didPlaceAdInView(view: View, ntvAdData: NtvAdData, ntvInjectable: NtvInjectable, cellIndex: Int, sectionUrl: String, parentView: ViewGroup)

    fun didFailAd(sectionUrl: String, adIndex: Int?, view: View?, adContainer: ViewGroup?, throwable: Throwable)

    fun needsDisplayClickOutURL(url: String, sectionUrl: String, container: ViewGroup)

    fun needsDisplayLandingPage(intent: Intent, sectionUrl: String, parentView: ViewGroup)

    /** The injectable class for the ad's template type, or null for the registered one. */
    fun <T : NtvInjectable> registerInjectableClassForTemplateType(injectableType: NtvInjectableType, templateType: Int?, sectionUrl: String): Class<T>?
}
