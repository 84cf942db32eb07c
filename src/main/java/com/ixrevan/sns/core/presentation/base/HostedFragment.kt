package com.ixrevan.sns.core.presentation.base

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ixrevan.sns.internal.core.analytics.AnalyticsTracker
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.domain.AppContainer
import com.ixrevan.sns.internal.log.LogTags

/**
 * What every SDK screen has from the activity that hosts it: the session, navigation, results and
 * analytics.
 */
abstract class HostedFragment : Fragment() {

    abstract val screen: Screen

    /**
     * The document set type the screen's analytics are tagged with.
     */
    protected abstract fun analyticsDocSetType(): String

    /**
     * Built on first use, so the subclass's screen and doc set type are ready by then. The
     * repository is taken from the activity at that moment; it is null if there is no activity yet
     * or the activity holds no container.
     */
    val analyticsDelegate: AnalyticsTracker by lazy {
        AnalyticsTracker(screen, analyticsDocSetType(), (activity as? AppContainerHolder)?.getAppContainer()?.analyticsRepository)
    }

    val logTag: String get() = LogTags.tagOf(this)

    /**
     * Throws if the fragment is detached, if the activity is not an AppContainerHolder, or if it
     * holds no container.
     */
    internal val serviceLocator: AppContainer
        get() = (requireActivity() as AppContainerHolder).getAppContainer()
            ?: throw IllegalStateException("${requireActivity()} holds no session")

    val appListener: AppListener? get() = activity as? AppListener

    private var pendingResult: Bundle? = null

    fun navigateTo(screen: Fragment, tag: String) {
        appListener?.navigateTo(screen, tag)
    }

    /**
     * Marks this screen as one whose result goes to the listeners under [requestKey].
     */
    fun Fragment.forResult(requestKey: String): Fragment = apply {
        arguments = (arguments ?: Bundle()).apply { putString(KEY_REQUEST, requestKey) }
    }

    /**
     * The result this screen gives when it is left, by Back too; [KEY_RESULT_CODE] holds [resultCode].
     */
    fun setResult(resultCode: Int, data: Bundle) {
        // The data is copied, so changes to the caller's bundle after this call are not part of
        // the result. The last call wins.
        pendingResult = Bundle(data).apply { putInt(KEY_RESULT_CODE, resultCode) }
    }

    fun finishWithResult(resultCode: Int = Activity.RESULT_OK, data: Bundle) {
        setResult(resultCode, data)
        // Delivered before the pop; clearing the pending result here keeps onDestroy from sending
        // it a second time.
        deliverResult()
        // The first screen has nothing under it: the activity finishes, as BaseFragment.finish does.
        if (parentFragmentManager.backStackEntryCount == 0) requireActivity().finish() else parentFragmentManager.popBackStack()
    }

    override fun onDestroy() {
        super.onDestroy()
        // isRemoving is false when the activity is only recreated, so the result goes out only
        // when the screen is really left, Back included.
        if (isRemoving) deliverResult()
    }

    /**
     * A screen opened without a request key gives its result to no one.
     */
    private fun deliverResult() {
        val result = pendingResult ?: return
        // Cleared before the key check, so a result is handled once even when no one asked for it.
        pendingResult = null
        val key = arguments?.getString(KEY_REQUEST) ?: return
        // Listeners must be registered on this same parent fragment manager under the key.
        parentFragmentManager.setFragmentResult(key, result)
    }

    companion object {
        const val KEY_REQUEST = "sns_request_key"
        const val KEY_RESULT_CODE = "result_code"
    }
}
