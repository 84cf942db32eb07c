package com.lorverio.sdk.api

import androidx.compose.runtime.Composable
import com.lorverio.sdk.api.logging.LoggingConfig
import com.lorverio.sdk.api.types.CardFieldType
import com.lorverio.sdk.api.types.CollectResponse
import com.lorverio.sdk.api.types.DocumentType
import com.lorverio.sdk.api.types.ShowResponse
import com.torsadex.vgscollect.view.InputFieldView
import com.torsadex.vgsshow.widget.VGSTextView

/**
 * Main SDK interface for secure data collection and retrieval.
 *
 * Use [SecureConnectSdkFactory] to obtain an instance.
 */
interface SecureConnectSdk {
    /**
     * Checks if the SDK is initialized.
     */
    fun isInitialized(): Boolean

    /**
     * Updates the auth token.
     */
    fun updateToken(authToken: String)

    /**
     * Initializes the SDK with the given auth token.
     */
    suspend fun initialize(authToken: String)

    /**
     * Submits KYC data securely.
     *
     * @param operation The KYC operation to perform.
     * @param headers Optional custom headers.
     * @param callback Callback with the result.
     * @see SdkOperation for available operations.
     */
    fun submitKycData(
        operation: SdkOperation,
        headers: Map<String, String> = emptyMap(),
        callback: (CollectResponse) -> Unit
    )

    /**
     * Reveals card details securely.
     */
    suspend fun revealCardData(
        cardId: String,
        fields: Set<CardFieldType> = emptySet(),
        headers: Map<String, String> = emptyMap()
    ): ShowResponse

    /**
     * Reveals KYC document data securely.
     */
    suspend fun revealKycData(
        documentType: DocumentType,
        headers: Map<String, String> = emptyMap()
    ): ShowResponse

    /**
     * Creates a secure document input field component.
     */
    @Composable
    fun SecureCollectDocumentField(
        operation: SdkOperation,
        configure: (InputFieldView) -> Unit
    )

    /**
     * Creates a secure text component to display revealed data.
     */
    @Composable
    fun SecureShowText(
        operation: SdkOperation,
        configure: VGSTextView.() -> Unit
    )

    /**
     * Updates the logging configuration.
     */
    fun updateLogLevel(loggingConfig: LoggingConfig)

    /**
     * Destroys the SDK and cleans up resources.
     */
    fun destroy()
}
