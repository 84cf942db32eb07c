/*
 * Reads an MRTD chip with the Kinegram reader on the IO dispatcher by turning the reader's status
 * callbacks into a flow. Each status is mapped to a percentage for onProgress, and the first
 * Result ends the flow and stops the reader. A successful read is then submitted for the applicant
 * through applicantRepository. The raw chip data is attached only when the upload feature flag is
 * enabled. Submission failures are logged and mapped to ReadFailed through commonRepository.
 */
package com.ixrevan.sns.internal.features.domain.preview.photo.mrtd

import android.nfc.tech.IsoDep
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.internal.core.domain.base.mapException
import com.ixrevan.sns.internal.features.data.model.common.MrtdDocumentInfo
import com.ixrevan.sns.internal.features.data.repository.applicant.DocumentUploadRepository
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.ff.FeatureFlags
import com.ixrevan.sns.internal.log.LogHolder
import com.ixrevan.sns.internal.nfc.NfcLog
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReaderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach

/**
 * Reads an MRTD chip over NFC and, on success, submits the read for the applicant.
 */
internal class ReadMrtdUseCase(
    applicantRepository: DocumentUploadRepository,
    commonRepository: CommonRepository,
    private val config: MrtdDocumentInfo,
) : MrtdReadUseCase(applicantRepository, commonRepository) {

    /**
     * Built on first use from config's connector URL, client id and access token, then reused by
     * later reads; reader messages go to NfcLog.
     */
    private val reader: SNSKinegramNfcDocumentReader by lazy {
        SNSKinegramNfcDocumentReaderFactory.create(config.connectorUrl(), config.clientId(), config.accessToken()) { message, t ->
            NfcLog.log(TAG, message, t)
        }
    }

    override suspend fun read(isoDep: IsoDep, onProgress: (Int) -> Unit): ReadOutcome = withContext(Dispatchers.IO) {
        // Collection stops at the first Result, and cancelling the collection stops the reader. If
        // the flow completes without any Result, firstOrNull gives null, which becomes ReadFailed
        // below. The cast is sound because the predicate admits only Result values.
        val readerResult = observeStatus(isoDep)
            .onEach {
                (it as? SNSKinegramNfcDocumentReader.Status)?.toProgress()?.run(onProgress)
            }
            .firstOrNull { it is SNSKinegramNfcDocumentReader.Result }
            .let { it as SNSKinegramNfcDocumentReader.Result? }
        val result = readerResult?.toReadResult() ?: ReadFailed()

        // Null unless the read succeeded and the upload flag is on; the submission still happens
        // with null data.
        val nfcData = (readerResult as? SNSKinegramNfcDocumentReader.ResultSuccess)?.data
            ?.takeIf { FeatureFlags.mrtdDataUpload().isEnabled() }

        return@withContext try {
            when (result) {
                is Success -> {
                    // Only result code 1 counts as accepted; any other code turns a successful
                    // chip read into ReadFailed with SNSException.Unknown.
                    if (applicantRepository.submitMrtdData(
                            config.applicantId(), config.idDocSetType(), config.idDocType(), config.validationId(), nfcData
                        ).resultCode() == 1
                    ) {
                        Success
                    } else {
                        ReadFailed(SNSException.Unknown())
                    }
                }

                else -> result
            }
        } catch (t: Throwable) {
            LogHolder.e(TAG, t.message.orEmpty(), t)
            // Exceptions are mapped through mapException; any other Throwable yields ReadFailed
            // with no cause, so its message falls back to the default text.
            ReadFailed((t as? Exception)?.let { mapException(commonRepository, it) })
        }
    }

    /**
     * The reader's callback pushes every status into the flow. Closing on a Result completes the
     * flow, and awaitClose then calls reader.stop(). The same cleanup also runs if the collector
     * cancels early.
     */
    private fun observeStatus(dep: IsoDep) = callbackFlow {
        reader.start(
            dep, config.documentNumber(), config.dateOfBirth(), config.dateOfExpiry(), config.validationId()
        ) {
            trySend(it)
            if (it is SNSKinegramNfcDocumentReader.Result) {
                close()
            }
        }
        awaitClose { reader.stop() }
    }

    // Maps the reader status to a progress percentage; unknown status reports no progress.
    private fun SNSKinegramNfcDocumentReader.Status.toProgress(): Int? = when (this) {
        SNSKinegramNfcDocumentReader.StatusConnectingToServer -> 8
        SNSKinegramNfcDocumentReader.StatusReadAtrInfo -> 16
        SNSKinegramNfcDocumentReader.StatusAccessControl -> 24
        SNSKinegramNfcDocumentReader.StatusReadSod -> 32
        SNSKinegramNfcDocumentReader.StatusReadDg14 -> 40
        SNSKinegramNfcDocumentReader.StatusChipAuthentication -> 48
        SNSKinegramNfcDocumentReader.StatusReadDg1 -> 56
        SNSKinegramNfcDocumentReader.StatusReadDg2 -> 64
        // These four data-group reads share 72, so onProgress can receive the same value more than
        // once.
        SNSKinegramNfcDocumentReader.StatusReadDg7,
        SNSKinegramNfcDocumentReader.StatusReadDg11,
        SNSKinegramNfcDocumentReader.StatusReadDg12,
        SNSKinegramNfcDocumentReader.StatusReadDg15 -> 72
        SNSKinegramNfcDocumentReader.StatusPassiveAuthentication -> 84
        SNSKinegramNfcDocumentReader.StatusActiveAuthentication -> 92
        SNSKinegramNfcDocumentReader.StatusDone -> 100
        SNSKinegramNfcDocumentReader.StatusUnknown -> null
    }

    /**
     * Invalid access key values and access control failure both map to AuthFailed, and chip
     * communication failure maps to TagLost. Any other reader error becomes ReadFailed without a
     * cause.
     */
    private fun SNSKinegramNfcDocumentReader.Result.toReadResult() = when (this) {
        is SNSKinegramNfcDocumentReader.ResultSuccess -> Success
        is SNSKinegramNfcDocumentReader.ResultError -> when (this) {
            is SNSKinegramNfcDocumentReader.ResultErrorInvalidAccessKeyValues,
            is SNSKinegramNfcDocumentReader.ResultErrorAccessControlFailed -> AuthFailed

            is SNSKinegramNfcDocumentReader.ResultErrorNfcChipCommunicationFailed -> TagLost

            else -> ReadFailed()
        }
    }

    companion object {
        private const val TAG = "ReadMRTDUseCase"
    }
}
