package com.ixrevan.sns.internal.core.analytics

import com.ixrevan.sns.internal.features.data.repository.analytics.AnalyticsRepository
import com.ixrevan.sns.internal.log.LogHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

/** Where an event happened. */
enum class Screen {
    AgreementScreen, AgreementSelectorScreen, ApplicantDataScreen, CameraScreen, ConfirmationContactScreen,
    CountriesScreen, DocTypeSelectorScreen, DocumentPreviewScreen, ExitSurveyScreen, InstructionsScreen,
    LivenessScreen, MrtdScreen, Other, PreviewScreen, QuestionnaireScreen, RestrictionsScreen, StatusScreen,
    SupportScreen, SystemDocumentPicker, SystemImagePicker, VideoScreen,
}

/** What was pressed. */
enum class Control {
    CancelButton, CloseButton, ConfirmButton, DeleteButton, DismissButton, DocumentField, DocumentSourceCamera,
    DocumentSourceGallery, RetakeButton, SettingsButton,
}

/** The permissions a screen's events report whether it holds. */
enum class PermissionPayload { CAMERA_PERMISSION }

/** Values of the session that every later event carries. */
enum class GlobalStatePayload { IdDocType }

/** Which popup an event belongs to. */
enum class Popup { MrtdExitPopup, NfcRequestPopup }

/**
 * One user event of the SDK's screens: what happened ([action]) where, to which control or popup, with
 * its parameters.
 */
@Serializable
data class AnalyticsEvent(
    val action: String,
    val screen: String,
    val idDocSetType: String,
    val control: String? = null,
    val popup: String? = null,
    val payload: Map<String, String> = emptyMap(),
)

/**
 * Hands the events on to the session's log cacher (through [AnalyticsRepository]), which keeps them until
 * they are sent; nothing goes to a remote host from here. Without a session an event is only logged.
 */
internal object Analytics {
    /**
     * SupervisorJob keeps one failed send from cancelling the scope, so later events still launch;
     * the scope is never cancelled.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A concurrent map, so track and send can be called from any thread; the plus in send reads a
     * snapshot into a new map.
     */
    private val globalState = java.util.concurrent.ConcurrentHashMap<String, String>()

    /** Every event sent from now on carries [value] under [key]. */
    fun track(key: GlobalStatePayload, value: String) {
        globalState[key.name] = value
    }

    fun send(sent: AnalyticsEvent, repository: AnalyticsRepository?) {
        // The event's own payload wins on a clashing key: global {IdDocType=A} plus payload
        // {IdDocType=B} gives IdDocType=B.
        val event = sent.copy(payload = globalState + sent.payload)
        LogHolder.d("Analytics", event.toString())
        repository ?: return
        scope.launch {
            // Failures are logged, not rethrown, so a caching error never reaches the caller or
            // stops other events.
            runCatching {
                repository.sendEvents(listOf(event))
            }.onFailure { LogHolder.e("Analytics", "Caching an event failed", it) }
        }
    }
}
