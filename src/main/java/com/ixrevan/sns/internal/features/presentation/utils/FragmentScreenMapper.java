/*
 * Maps a fragment to the analytics Screen it represents. It tests the fragment's runtime class
 * against a fixed chain of instanceof checks, and the first match wins. Anything that matches none
 * of them falls back to Screen.Other. Several fragment types share a screen: three preview
 * fragments map to PreviewScreen, four camera fragments map to CameraScreen, and both liveness
 * fragments map to LivenessScreen. Other preview fragments keep screens of their own, such as
 * MrtdScreen and ApplicantDataScreen.
 */
package com.ixrevan.sns.internal.features.presentation.utils;

import androidx.fragment.app.Fragment;

import com.ixrevan.sns.internal.core.analytics.Screen;
import com.ixrevan.sns.internal.features.presentation.camera.photo.DocTypeSelectorFragment;
import com.ixrevan.sns.internal.features.presentation.camera.photo.document.DocumentCameraFragment;
import com.ixrevan.sns.internal.features.presentation.camera.photo.document.DocumentPhotoFragment;
import com.ixrevan.sns.internal.features.presentation.camera.photo.selfie.SelfieCameraFragment;
import com.ixrevan.sns.internal.features.presentation.camera.photo.selfie.SelfieCaptureFragment;
import com.ixrevan.sns.internal.features.presentation.camera.video.VideoCameraFragment;
import com.ixrevan.sns.internal.features.presentation.consent.AgreementSelectorFragment;
import com.ixrevan.sns.internal.features.presentation.country.picker.CountryPickerDialog;
import com.ixrevan.sns.internal.features.presentation.dialogs.bottomsheet.AgreementBottomSheet;
import com.ixrevan.sns.internal.features.presentation.exitsurvey.ExitSurveyFragment;
import com.ixrevan.sns.internal.features.presentation.intro.InstructionsFragment;
import com.ixrevan.sns.internal.features.presentation.preview.applicantdata.ApplicantDataPreviewFragment;
import com.ixrevan.sns.internal.features.presentation.preview.photo.common.CommonPhotoPreviewFragment;
import com.ixrevan.sns.internal.features.presentation.preview.photo.identity.IdentityPhotoPreviewFragment;
import com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd.MrtdPreviewFragment;
import com.ixrevan.sns.internal.features.presentation.preview.selfie.SelfiePreviewFragment;
import com.ixrevan.sns.internal.features.presentation.prooface.SNSDefaultLiveness3dFaceFragment;
import com.ixrevan.sns.internal.features.presentation.prooface.SNSLiveness3dFaceFragment;
import com.ixrevan.sns.internal.features.presentation.questionnaire.SNSQuestionnaireFragment;
import com.ixrevan.sns.internal.features.presentation.restrictions.RestrictionsFragment;
import com.ixrevan.sns.internal.features.presentation.status.StatusFragment;
import com.ixrevan.sns.internal.features.presentation.support.SupportFragment;
import com.ixrevan.sns.internal.features.presentation.verification.ConfirmationContactFragment;

import org.jetbrains.annotations.NotNull;

public abstract class FragmentScreenMapper {
    /**
     * The checks run left to right and stop at the first true instanceof test. For example, a
     * StatusFragment fails the InstructionsFragment test, passes the next one and yields
     * StatusScreen. A fragment of any unlisted type runs through every check and yields Other. A
     * null argument also yields Other, because instanceof is false for null.
     */
    @NotNull
    public static final Screen getScreen(@NotNull Fragment fragment) {
        // Because instanceof also accepts subclasses, a fragment whose class extends a listed type
        // gets the screen of whichever matching check comes first. When adding a type that extends
        // one already listed, place its check before its parent's check, or the parent's screen
        // will be returned instead. Video capture is kept apart from the photo cameras, with
        // VideoCameraFragment mapped to VideoScreen rather than CameraScreen.
        return fragment instanceof InstructionsFragment ? Screen.InstructionsScreen : fragment instanceof StatusFragment ? Screen.StatusScreen : fragment instanceof AgreementBottomSheet ? Screen.AgreementScreen : fragment instanceof CountryPickerDialog ? Screen.CountriesScreen : fragment instanceof IdentityPhotoPreviewFragment ? Screen.PreviewScreen : fragment instanceof MrtdPreviewFragment ? Screen.MrtdScreen : fragment instanceof SelfiePreviewFragment ? Screen.PreviewScreen : fragment instanceof ApplicantDataPreviewFragment ? Screen.ApplicantDataScreen : fragment instanceof CommonPhotoPreviewFragment ? Screen.PreviewScreen : (fragment instanceof SNSDefaultLiveness3dFaceFragment || (fragment instanceof SNSLiveness3dFaceFragment)) ? Screen.LivenessScreen : fragment instanceof ConfirmationContactFragment ? Screen.ConfirmationContactScreen : fragment instanceof SNSQuestionnaireFragment ? Screen.QuestionnaireScreen : fragment instanceof ExitSurveyFragment ? Screen.ExitSurveyScreen : fragment instanceof SupportFragment ? Screen.SupportScreen : fragment instanceof DocTypeSelectorFragment ? Screen.DocTypeSelectorScreen : fragment instanceof SelfieCaptureFragment ? Screen.CameraScreen : fragment instanceof SelfieCameraFragment ? Screen.CameraScreen : fragment instanceof DocumentCameraFragment ? Screen.CameraScreen : fragment instanceof DocumentPhotoFragment ? Screen.CameraScreen : fragment instanceof VideoCameraFragment ? Screen.VideoScreen : fragment instanceof AgreementSelectorFragment ? Screen.AgreementSelectorScreen : fragment instanceof RestrictionsFragment ? Screen.RestrictionsScreen : Screen.Other;
    }
}
