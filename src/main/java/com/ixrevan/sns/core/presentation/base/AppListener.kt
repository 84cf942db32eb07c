package com.ixrevan.sns.core.presentation.base

import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.File

/**
 * What the SDK's screens ask of the activity that hosts them.
 */
interface AppListener {
    /**
     * Shows [screen] over the current one; Back returns to the current one.
     */
    fun navigateTo(screen: Fragment, tag: String)

    /**
     * Hands a step's result to the screens listening under [key] (as [KEY_INTRO_PARAMS] and [KEY_PAYLOAD]).
     */
    fun notifyResult(key: String, introParams: Parcelable?, payload: Parcelable?)

    /**
     * Asks the user to turn the image [file], shown at [rotation] degrees, of the document set [idDocSetType];
     * the chosen "file" and "rotation" go to the listeners under [requestKey].
     */
    fun requestRotation(file: File, rotation: Int, idDocSetType: String, requestKey: String)

    /**
     * Keys of the bundle notifyResult sends; listeners read the two values under these.
     */
    companion object {
        const val KEY_INTRO_PARAMS = "intro_params"
        const val KEY_PAYLOAD = "payload"
    }
}
