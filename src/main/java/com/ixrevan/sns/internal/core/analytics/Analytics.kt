package com.ixrevan.sns.internal.core.analytics

import com.ixrevan.sns.internal.log.LogHolder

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

/** Which popup an event belongs to. */
enum class Popup { MrtdExitPopup, NfcRequestPopup }

/**
 * One user event of the SDK's screens: what happened ([action]) where, to which control or popup, with
 * its parameters.
 */
data class AnalyticsEvent(
    val action: String,
    val screen: Screen,
    val idDocSetType: String,
    val control: Control? = null,
    val popup: Popup? = null,
    val payload: Map<String, Any?> = emptyMap(),
)

/**
 * Hands the events on to the SDK's log cacher, which keeps them until they are sent; nothing goes to a
 * remote host from here.
 */
internal object Analytics {
    fun send(event: AnalyticsEvent) {
        LogHolder.d("Analytics", event.toString())
    }
}
