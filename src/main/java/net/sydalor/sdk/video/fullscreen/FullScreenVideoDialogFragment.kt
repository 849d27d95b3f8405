/*
 * Shows an ad's video player full screen in a dialog. The dialog's layout, views and theme come
 * from an injectable object that is built by reflection from a class held in the companion. The ad
 * data is read through a weak reference held by VideoPlayer, so each use has to cope with it being
 * gone. Showing the dialog sets the shared fullscreen flag, binds the ad's texts and buttons, and
 * hands the injectable's surface to the player; dismissing it detaches them again. Two companion
 * flags, set by configuration changes, saving state and starting, decide whether a dismiss clears
 * the fullscreen flag and releases the player.
 */
package net.sydalor.sdk.video.fullscreen

import android.app.Dialog
import android.content.Intent
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.fragment.app.DialogFragment
import com.sydalor.core.CoreCompositeError
import com.sydalor.core.CoreErrorReporting
import com.sydalor.core.CoreRequestService
import com.sydalor.core.Log
import java.lang.ref.WeakReference
import kotlin.reflect.full.createInstance
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.sydalor.sdk.NtvAdData
import net.sydalor.sdk.injectable.NtvFullscreenVideoInjectable
import net.sydalor.sdk.video.VastVideoPlayer
import net.sydalor.sdk.video.VideoPlayer

class FullScreenVideoDialogFragment : DialogFragment() {
    companion object {
        /**
         * The getter creates and stores a fragment whenever the field is null, so reading it never
         * yields null; nothing in this class sets it back to null.
         */
        internal var instance: FullScreenVideoDialogFragment? = null
            get() {
                if (field == null) {
                    val newInstance = FullScreenVideoDialogFragment()
                    instance = newInstance
                    return newInstance
                }

                return field
            }
        /**
         * These flags live in the companion, so every fragment shares them and a recreated
         * fragment sees the state left by the one it replaces.
         */
        private var savedInstance = false
        private var changingConfiguration = false
        /**
         * This must name a class that implements NtvFullscreenVideoInjectable and can be built
         * with no arguments; otherwise the lazy creation below throws on first use.
         */
        private var injectableClass: Class<*> = FullscreenVideoInjectable::class.java
    }

    internal val adDataRef: WeakReference<NtvAdData>
        get() = VideoPlayer.fullscreenAdDataRef

    /**
     * It is built once per fragment on first access, so getTheme, onCreateView and setupPlayer all
     * work on the same object and the views it bound.
     */
    private val injectableInstance: NtvFullscreenVideoInjectable by lazy {
        injectableClass
            .kotlin
            .createInstance() as NtvFullscreenVideoInjectable
    }

    /**
     * This runs from the dialog's show listener, after onCreateView has called bindViews. If the
     * ad data is gone, nothing is set up. Any exception, including a missing player, is only
     * logged.
     */
    fun setupPlayer() {
        try {
            adDataRef.get()?.let { adData ->
                val player = adData.videoPlayer!!

                getInjectable().eventListener?.let {
                    player.addEventListener(it)
                }
                getInjectable().titleLabel.text = adData.title
                getInjectable().authorLabel.text = adData.authorName

                getInjectable().previewTextLabel?.text = adData.previewText
                getInjectable().exitButton.setOnClickListener {
                    this@FullScreenVideoDialogFragment.dismiss()
                }

                getInjectable().learnMoreButton.setOnClickListener {
                    player.learnMore()
                }

                // The share button stays only when the ad has an article URL and the player is not
                // a VastVideoPlayer; in every other case the button is removed from its parent
                // layout.
                adData.sponsoredArticleURL
                    ?.takeIf { player !is VastVideoPlayer }
                    ?.let { articleUrl ->
                        getInjectable().shareButton?.apply {
                            visibility = View.VISIBLE
                            setOnClickListener {
                                player.pause()
                                val sendIntent = Intent()
                                with(sendIntent) {
                                    action = Intent.ACTION_SEND
                                    type = "text/plain"
                                    putExtra(Intent.EXTRA_TITLE, adData.title)
                                    putExtra(Intent.EXTRA_TEXT, articleUrl)
                                }
                                startActivity(Intent.createChooser(sendIntent, "Share Video"))
                                // Tracking fires only for a non-empty link, after the chooser has
                                // been started; a failed request is reported and does not stop the
                                // share.
                                adData.trackShareLink?.let { shareLink ->
                                    if (shareLink.isNotEmpty()) {
                                        CoreRequestService.run(
                                            shareLink,
                                            onError = { response -> CoreErrorReporting.report(
                                                response,
                                                "Failed track share action", shareLink
                                            ) }
                                        )
                                    }
                                }
                            }
                        }
                    } ?: run {
                    getInjectable().shareButton?.apply {
                        (parent as ViewGroup?)?.let {
                            it.removeView(getInjectable().shareButton)
                        }
                    }
                }
                player.prepareSurface(getInjectable().surfaceView)
                player.syncState()
            }
        }
        catch (e: Exception) {
            Log.e("Failed to setup fullscreen video player: $e")
        }
    }

    fun getInjectable(): NtvFullscreenVideoInjectable {
        return injectableInstance
    }

    override fun getTheme(): Int {
        return getInjectable().theme
    }

    /**
     * A configuration change is handled by dismissing this dialog and launching fullscreen again
     * on the main thread. Setting changingConfiguration first keeps onDismiss from clearing the
     * fullscreen flag or releasing the player.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        changingConfiguration = true
        dismiss()
        MainScope().launch {
            VideoPlayer.FullScreenCompanion.launch(adDataRef.get()!!)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        try {
            dialog.window?.attributes?.windowAnimations = android.R.style.Animation_Dialog

            dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

            // On API 30 and later, navigation bars are hidden in landscape and shown otherwise;
            // older versions get only the fullscreen flag set above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ) {
                    dialog.window?.insetsController?.hide(WindowInsets.Type.navigationBars())
                } else {
                    dialog.window?.insetsController?.show(WindowInsets.Type.navigationBars())
                }
            }

            // changingConfiguration is cleared only once the new dialog is shown, so the old
            // dialog's dismiss during a rotation leaves the fullscreen state alone.
            dialog.setOnShowListener {
                VideoPlayer.isFullscreen = true
                setupPlayer()
                adDataRef.get()?.videoPlayer?.didLaunchFullscreen()
                changingConfiguration = false
            }
        }
        catch (e: Exception) {
            Log.e("Failed to setup fullscreen video dialog. Exception: $e")
            CoreErrorReporting.report(CoreCompositeError(error = e, message = "Failed to setup fullscreen video dialog"))
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        // Without a context, the base implementation's view is returned and bindViews is never
        // called.
        return context?.let {
            inflater.inflate(getInjectable().getLayout(it), container).apply {
                getInjectable().bindViews(this)
            }
        } ?: run {
            Log.e("Failed to get context for full screen video player.")
            return super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // During a configuration change the next dialog takes over, so the flag stays true.
        if (!changingConfiguration) {
            VideoPlayer.isFullscreen = false
        }

        // Detaching happens only while the ad data and its player are still reachable; if the weak
        // reference was cleared, nothing is removed or released.
        adDataRef.get()?.videoPlayer?.let { player ->
            getInjectable().eventListener?.let {
                player.removeEventListener(it)
            }
            getInjectable().surfaceView.also { surface ->
                player.cleanSurface()
                surface.setOnClickListener(null)
            }
            player.didCloseFullscreen()
            // Example: onSaveInstanceState sets both flags, so a dismiss right after it keeps the
            // player. onStart then clears changingConfiguration, so the following dismiss releases
            // the player and resets savedInstance.
            if (savedInstance && !changingConfiguration) {
                player.releasePlayer()
                savedInstance = false
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Back from the background the dialog is still shown and onShow doesn't run, so the next
        // dismiss is a real close.
        changingConfiguration = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A dismiss before the next start (a recreation) keeps the fullscreen state; the player is
        // released on a later dismiss
        changingConfiguration = true
        savedInstance = true
        super.onSaveInstanceState(outState)
    }
}
