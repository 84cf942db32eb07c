/*
 * Hosts the SDK's screens in one activity. The intent from intent() carries the base URL, token,
 * locale, screen class name and screen arguments. onCreate builds the AppContainer from them
 * before fragments are restored, puts the first screen into a FrameLayout built in code and starts
 * the device check only on a fresh start. Screens reach the activity through AppListener and
 * AgreementListener: navigateTo stacks screens, and notifyResult and requestRotation pass results
 * through the fragment manager's result API under string keys. The container is closed only when
 * the activity finishes.
 */
package com.ixrevan.sns.core.presentation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.base.AppContainerHolder
import com.ixrevan.sns.core.presentation.base.AppListener
import com.ixrevan.sns.core.presentation.base.HostedFragment
import com.ixrevan.sns.internal.core.common.AgreementListener
import com.ixrevan.sns.internal.core.common.BundleUtils
import com.ixrevan.sns.internal.core.common.ScreenCallbacks
import com.ixrevan.sns.internal.core.domain.AppContainer
import com.ixrevan.sns.internal.core.domain.ConfigProvider
import com.ixrevan.sns.internal.features.domain.documents.DocumentPickResult
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality
import com.ixrevan.sns.internal.features.presentation.preview.simplepreview.SimplePreviewFragment
import java.io.File

/**
 * The activity that hosts the SDK's screens: it holds the session's [AppContainer], opens the screen it
 * is started on, and navigates and hands on results for the screens.
 */
internal class SNSHostActivity : AppCompatActivity(), AppContainerHolder, AppListener, AgreementListener {

    /**
     * Built in every onCreate from the intent extras, so a recreated activity gets a new container
     * from the same values.
     */
    private var appContainer: AppContainer? = null

    override fun getAppContainer(): AppContainer? = appContainer

    /**
     * A missing base URL, token or screen extra throws IllegalArgumentException; a missing locale
     * falls back to "en".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The session exists before super restores fragments that ask for it.
        appContainer = AppContainer(
            applicationContext,
            ConfigProvider(
                baseUrl = requireNotNull(intent.getStringExtra(EXTRA_BASE_URL)),
                token = requireNotNull(intent.getStringExtra(EXTRA_TOKEN)),
                locale = intent.getStringExtra(EXTRA_LOCALE) ?: "en",
            ),
        )
        super.onCreate(savedInstanceState)
        // Every transaction and findFragmentById here use R.id.sns_container, and restored
        // fragments need a view with that id to be put back into.
        setContentView(FrameLayout(this).apply { id = R.id.sns_container })
        // After recreation the fragment manager restores the screens and the back stack itself, so
        // the first screen and the device check are set up only once.
        if (savedInstanceState == null) {
            // The fragment factory creates the screen from its class name; the bundle from the
            // intent becomes its arguments, or null when none was passed.
            val screen = supportFragmentManager.fragmentFactory
                .instantiate(classLoader, requireNotNull(intent.getStringExtra(EXTRA_SCREEN)))
                .apply { arguments = intent.getBundleExtra(EXTRA_ARGUMENTS) }
            // The first screen is not added to the back stack, which leaves the count at 0;
            // BaseFragment takes that as the cue to finish the activity.
            supportFragmentManager.beginTransaction().replace(R.id.sns_container, screen, SCREEN_TAG).commit()
            appContainer?.startDeviceCheck()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false on a configuration change, so the container is closed only when the
        // activity really goes away.
        if (isFinishing) appContainer?.close()
    }

    /**
     * The screen shown gets a key first.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        (supportFragmentManager.findFragmentById(R.id.sns_container) as? ScreenCallbacks)?.onKeyDown(keyCode, event)
            ?: super.onKeyDown(keyCode, event)

    override fun navigateTo(screen: Fragment, tag: String) {
        // commit is asynchronous, so findFragmentById returns the new screen only after the
        // transaction has run; the tag on the back stack lets Back return to the screen below.
        supportFragmentManager.beginTransaction()
            .replace(R.id.sns_container, screen, tag)
            .addToBackStack(tag)
            .commit()
    }

    /**
     * A link of an agreement text opens in the app that shows it.
     */
    override fun onLinkClicked(link: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    override fun notifyResult(key: String, introParams: Parcelable?, payload: Parcelable?) {
        // The result goes to the listener set for key now, or is kept until one is set; a second
        // result for the same key before then replaces the first.
        supportFragmentManager.setFragmentResult(
            key,
            bundleOf(AppListener.KEY_INTRO_PARAMS to introParams, AppListener.KEY_PAYLOAD to payload),
        )
    }

    /**
     * Shows the image on the preview screen, where it can be turned; an upload there hands on the file and its
     * rotation, and nothing when it was not turned.
     */
    override fun requestRotation(file: File, rotation: Int, idDocSetType: String, requestKey: String) {
        // Only one listener is kept per key, so the next requestRotation replaces this one;
        // results reach it only while the activity is at least STARTED.
        supportFragmentManager.setFragmentResultListener(ROTATION_REQUEST, this) { _, result ->
            val picked = BundleUtils.getParcelable(result, "result_data", DocumentPickResult::class.java, this)
            // Only an upload from the preview that carries a rotation is passed on; any other
            // result sends nothing under requestKey.
            if (picked is DocumentPickResult.PreviewUploadRequest && picked.rotation != null) {
                // The same file that was passed in is sent, together with the rotation chosen on
                // the preview.
                supportFragmentManager.setFragmentResult(requestKey, bundleOf("file" to file, "rotation" to picked.rotation))
            }
        }
        // The image is shown as a camera photo that passed the quality check, at the rotation the
        // caller gave.
        val preview = PhotoPreviewWithQuality(file, PhotoPreviewWithQuality.QualityCheckResult.OK, fromGallery = false, rotation = rotation)
        // KEY_REQUEST is set to ROTATION_REQUEST so that the preview's result comes back to the
        // listener above; requireArguments throws if newInstance set no arguments.
        navigateTo(
            SimplePreviewFragment.newInstance(preview, idDocSetType).apply { requireArguments().putString(HostedFragment.KEY_REQUEST, ROTATION_REQUEST) },
            ROTATION_REQUEST,
        )
    }

    companion object {
        /**
         * The key under which the preview's result returns to requestRotation's listener.
         */
        private const val ROTATION_REQUEST = "sns_image_rotation"
        /**
         * onCreate reads the extras back under these same keys.
         */
        private const val EXTRA_BASE_URL = "sns_base_url"
        private const val EXTRA_TOKEN = "sns_access_token"
        private const val EXTRA_LOCALE = "sns_locale"
        private const val EXTRA_SCREEN = "sns_screen"
        private const val EXTRA_ARGUMENTS = "sns_screen_arguments"
        /**
         * Public, so other code can find the first screen with findFragmentByTag.
         */
        const val SCREEN_TAG = "sns_screen"

        /**
         * Starts a session against the backend at [baseUrl] on [screen] with its [arguments].
         */
        fun intent(
            context: Context,
            baseUrl: String,
            token: String,
            screen: Class<out Fragment>,
            arguments: Bundle?,
            locale: String = "en",
        ): Intent = Intent(context, SNSHostActivity::class.java)
            .putExtra(EXTRA_BASE_URL, baseUrl)
            .putExtra(EXTRA_TOKEN, token)
            .putExtra(EXTRA_LOCALE, locale)
            .putExtra(EXTRA_SCREEN, screen.name)
            .putExtra(EXTRA_ARGUMENTS, arguments)
    }
}
