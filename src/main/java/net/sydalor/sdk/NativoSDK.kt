package net.sydalor.sdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.sydalor.core.CoreCompositeError
import com.sydalor.core.CoreConfigService
import com.sydalor.core.CoreErrorReporting
import com.sydalor.core.CoreRequestService
import com.sydalor.core.CoreSettings
import com.sydalor.core.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import net.sydalor.sdk.analytics.TrackableNativoEvents
import net.sydalor.sdk.analytics.TrackableOpenMeasurementEvents
import net.sydalor.sdk.injectable.NtvInjectable
import net.sydalor.sdk.injectable.NtvInjectableType
import net.sydalor.sdk.injectable.NtvVideoAdInjectable
import net.sydalor.sdk.utils.NtvUtils
import net.sydalor.sdk.utils.resizeAndSetImage
import net.sydalor.sdk.video.VastVideoPlayer
import net.sydalor.sdk.video.VideoPlayer

/**
 * The SDK's entry. A section (named by its URL) has an adapter and the ads assigned to its
 * locations (cell indexes). Ads come from the ad server's `ads.json`, are placed into views with
 * the registered injectables and are tracked while shown.
 */
object NativoSDK {
    private class Location(val ad: NtvAdData, var view: ViewGroup? = null)

    private class Section(var adapter: NtvSectionAdapter) {
        val locations = HashMap<Int, Location>()
        /** Requests wait here while one is out, so ads are assigned in the order asked. */
        val pending = ArrayDeque<() -> Unit>()
        var requesting = false
    }

    @Serializable
    private class SectionAds(val ads: List<NtvAdData> = emptyList())

    internal val trackers = listOf(TrackableNativoEvents(), TrackableOpenMeasurementEvents())
    private val sections = HashMap<String, Section>()
    private val json = Json { ignoreUnknownKeys = true }
    private var initialized = false
    /** Ad requests wait until the Open Measurement script's request has answered (see init). */
    private var omScriptAnswered = false
    private var nativeAdClass: Class<out NtvInjectable>? = null
    private var videoAdClass: Class<out NtvVideoAdInjectable>? = null

    /**
     * Reads the settings (ntv_ad_server_url, ntv_om_init_url, ntv_om_verification_url,
     * ntv_image_upload_url, ntv_debug); adServerUrl, when given, replaces the first. Then loads the
     * Open Measurement script; the sections' ad requests are sent once it has answered, so every
     * session gets the script.
     */
    @JvmStatic
    @JvmOverloads
    fun init(context: Context, adServerUrl: String? = null) {
        val res = context.resources
        NtvUtils.instance = NtvUtils(context.applicationContext)
        CoreSettings.isDebug.value = res.getBoolean(R.bool.ntv_debug)
        CoreConfigService.instance.configure(
            adServerUrl ?: res.getString(R.string.ntv_ad_server_url),
            res.getString(R.string.ntv_om_init_url),
            res.getString(R.string.ntv_om_verification_url),
            res.getString(R.string.ntv_image_upload_url)
        )
        initialized = true
        omScriptAnswered = false
        TrackableOpenMeasurementEvents.initialize {
            Log.debug("Open Measurement script loaded")
            omScriptAnswered = true
            sections.values.filter { !it.requesting }.forEach { next(it) }
        }
    }

    /** Sets the section's adapter (the SDK is initialised from the settings if it wasn't). */
    @JvmStatic
    fun initSectionWithAdapter(adapter: NtvSectionAdapter, sectionUrl: String, context: Context) {
        if (!initialized) init(context)
        sections.getOrPut(sectionUrl) { Section(adapter) }.adapter = adapter
    }

    /**
     * Asks the ad server for the section's ads and assigns the first one not yet in the section to
     * the location; options are added to the request's query. One request per section at a time.
     */
    @JvmStatic
    fun prefetchAdForSection(sectionUrl: String, index: Int, container: ViewGroup, options: Map<String, String>?) {
        val section = sections[sectionUrl] ?: return
        section.pending.addLast { request(section, sectionUrl, index, container, options) }
        if (!section.requesting && omScriptAnswered) next(section)
    }

    private fun next(section: Section) {
        section.requesting = section.pending.isNotEmpty()
        section.pending.removeFirstOrNull()?.invoke()
    }

    private fun request(section: Section, sectionUrl: String, index: Int, container: ViewGroup, options: Map<String, String>?) {
        val query = (mapOf("url" to sectionUrl, "index" to "$index") + options.orEmpty()).entries
            .joinToString("&") { "${it.key}=${Uri.encode(it.value)}" }
        val url = CoreConfigService.instance.config().adServerUrl + "ads.json?" + query
        CoreRequestService.sendRequest(url) { response ->
            val ad = runCatching {
                check(response.isSuccess) { "Ad request failed: HTTP ${response.code} ${response.error ?: ""}" }
                json.decodeFromString<SectionAds>(String(response.body!!)).ads
                    .firstOrNull { ad -> section.locations.values.none { it.ad.adID == ad.adID } }
                    ?: throw IllegalStateException("No fill")
            }
            ad.onSuccess {
                section.locations[index] = Location(it)
                section.adapter.didReceiveAd(true, sectionUrl)
                section.adapter.didAssignAdToLocation(index, it, sectionUrl, container)
            }.onFailure {
                CoreErrorReporting.report(CoreCompositeError(it, "Failed to prefetch ad for $sectionUrl #$index", url))
                section.adapter.didFailAd(sectionUrl, index, null, container, it)
            }
            next(section)
        }
    }

    @JvmStatic
    fun getAdTypeAtLocation(index: Int, sectionUrl: String, container: ViewGroup): NtvInjectableType? =
        sections[sectionUrl]?.locations?.get(index)?.ad?.let { injectableType(it) }

    @JvmStatic
    fun registerClassForNativeAd(injectableClass: Class<out NtvInjectable>) {
        nativeAdClass = injectableClass
    }

    @JvmStatic
    fun registerClassForVideoAd(injectableClass: Class<out NtvVideoAdInjectable>) {
        videoAdClass = injectableClass
    }

    /**
     * Places the location's ad (or the given one) into view: builds the injectable, binds it,
     * starts the video and the trackers, and tells the adapter. False (and didFailAd) if it can't.
     */
    @JvmStatic
    fun placeAdInView(view: ViewGroup, container: ViewGroup, sectionUrl: String, index: Int, adData: NtvAdData?): Boolean {
        val section = sections[sectionUrl] ?: return false
        val location = section.locations[index]
        try {
            val ad = adData ?: location?.ad ?: throw IllegalStateException("No ad at location $index")
            check(ad.isAdContentAvailable()) { "Ad ${ad.adID} has no content" }
            val type = injectableType(ad)
            val injectableClass = section.adapter.registerInjectableClassForTemplateType<NtvInjectable>(type, ad.templateType, sectionUrl)
                ?: (if (type == NtvInjectableType.VIDEO) videoAdClass else nativeAdClass)
                ?: throw IllegalStateException("No injectable registered for $type")
            val injectable = injectableClass.getDeclaredConstructor().newInstance()
            val adView = LayoutInflater.from(view.context).inflate(injectable.getLayout(view.context), view, false)
            injectable.bindViews(adView)
            injectable.titleLabel.text = ad.title
            injectable.authorLabel.text = ad.authorName
            injectable.previewTextLabel?.text = ad.previewText
            injectable.dateLabel?.text = ad.date
            injectable.adImageView?.takeIf { ad.imageUrl.isNotEmpty() }?.let { bindImage(ad, it) }
            if (injectable is NtvVideoAdInjectable) {
                val player = if (ad.videoUrl.isNullOrEmpty()) VastVideoPlayer(ad, injectable) else VideoPlayer(ad, injectable)
                ad.videoPlayer?.releasePlayer()
                ad.videoPlayer = player
                player.loadVideo()
            }
            check(ad.coreAdData?.isValid() != false) { "Ad ${ad.adID} is invalid" }
            adView.setOnClickListener { click(ad, section.adapter, sectionUrl, container) }
            watchVisibility(ad, adView)
            view.removeAllViews()
            view.addView(adView)
            location?.takeIf { it.ad === ad }?.view = view
            track(ad, adView)
            section.adapter.didPlaceAdInView(adView, ad, injectable, index, sectionUrl, container)
            return true
        } catch (e: Exception) {
            CoreErrorReporting.report(CoreCompositeError(e, "Failed to place ad for $sectionUrl #$index"))
            section.adapter.didFailAd(sectionUrl, index, view, container, e)
            return false
        }
    }

    /** Removes the section's ads placed in view (with a null view, those never placed). */
    @JvmStatic
    fun clearAds(sectionUrl: String, view: ViewGroup?) {
        val locations = sections[sectionUrl]?.locations ?: return
        locations.filterValues { it.view === view }.forEach { (index, location) ->
            locations.remove(index)
            location.ad.videoPlayer?.releasePlayer()
            trackers.forEach { it.onAdRemoved(location.ad) }
        }
        view?.removeAllViews()
    }

    private fun injectableType(ad: NtvAdData) = if (ad.isVideo()) NtvInjectableType.VIDEO else NtvInjectableType.NATIVE

    /** The image is sized for its view, so it is loaded once the view is laid out. */
    private fun bindImage(ad: NtvAdData, imageView: View) {
        val load = { resizeAndSetImage(arrayOfNulls(1), ad.imageUrl, arrayOfNulls(1), imageView, ad.cropMode, ad.adType == NtvAdData.AdType.STORY, "/fetch") }
        imageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                v.removeOnLayoutChangeListener(this)
                load()
            }
        })
    }

    private fun click(ad: NtvAdData, adapter: NtvSectionAdapter, sectionUrl: String, container: ViewGroup) {
        trackers.forEach { it.onAdEvent(ad) }
        val articleUrl = ad.sponsoredArticleURL
        if (ad.adType == NtvAdData.AdType.STORY && !articleUrl.isNullOrEmpty()) {
            adapter.needsDisplayLandingPage(Intent(Intent.ACTION_VIEW, Uri.parse(articleUrl)), sectionUrl, container)
        } else {
            adapter.needsDisplayClickOutURL(ad.clickUrl, sectionUrl, container)
        }
    }

    /** Impressions at placement, once per ad. */
    private fun track(ad: NtvAdData, adView: View) {
        val core = ad.coreAdData
        if (core?.isTracked == true) return
        trackers.forEach {
            it.trackCPMImpression(ad)
            it.trackThirdPartyTags(ad)
            it.startSession(adView, ad)
            it.trackLoaded(ad)
        }
        core?.isTracked = true
    }

    /**
     * While the ad is attached, each frame checks how much of it is on screen: any pixel, half
     * (viewable) and 70% are tracked once each; a video hears whether it is half on screen.
     */
    private fun watchVisibility(ad: NtvAdData, adView: View) {
        val reached = HashSet<Int>()
        val check = ViewTreeObserver.OnPreDrawListener {
            val fraction = NtvUtils.visibleFraction(adView)
            trackers.forEach { it.trackViewVisibility(adView, ad) }
            if (fraction > 0f && reached.add(1)) trackers.forEach { it.trackOnePixelImpression(ad) }
            if (fraction >= 0.5f && reached.add(50)) trackers.forEach {
                it.trackViewableImpression(adView, ad)
                it.trackViewable(adView, ad)
            }
            if (fraction >= 0.7f && reached.add(70)) trackers.forEach {
                it.trackPixelInView(ad)
                it.trackOtherImpression(ad)
            }
            ad.videoPlayer?.onScreenChanged(fraction >= 0.5f)
            true
        }
        adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = v.viewTreeObserver.addOnPreDrawListener(check)
            override fun onViewDetachedFromWindow(v: View) = v.viewTreeObserver.removeOnPreDrawListener(check)
        })
    }
}
