package com.ixrevan.sns.nfc.api

import android.nfc.tech.IsoDep

/**
 * STAND-IN for the chip-reading SDK's reader API (outside code that can't be had): the members the KYC SDK
 * calls. [start] reads the chip over [IsoDep], reporting each [Status] and then one [Result] to the callback.
 */
interface SNSKinegramNfcDocumentReader {

    /** Starts a read with the chip's access data (document number, dates of birth and expiry as YYMMDD). */
    fun start(
        isoDep: IsoDep,
        documentNumber: String,
        dateOfBirth: String,
        dateOfExpiry: String,
        validationId: String,
        callback: (Any) -> Unit,
    )

    fun stop()

    sealed class Status
    data object StatusConnectingToServer : Status()
    data object StatusReadAtrInfo : Status()
    data object StatusAccessControl : Status()
    data object StatusReadSod : Status()
    data object StatusReadDg14 : Status()
    data object StatusChipAuthentication : Status()
    data object StatusReadDg1 : Status()
    data object StatusReadDg2 : Status()
    data object StatusReadDg7 : Status()
    data object StatusReadDg11 : Status()
    data object StatusReadDg12 : Status()
    data object StatusReadDg15 : Status()
    data object StatusPassiveAuthentication : Status()
    data object StatusActiveAuthentication : Status()
    data object StatusDone : Status()
    data object StatusUnknown : Status()

    sealed class Result

    /** The chip was read; [data] holds what it gave. */
    class ResultSuccess(val data: String?) : Result()

    sealed class ResultError(val message: String) : Result()

    /** The access data can't open any chip (a part is missing or malformed). */
    class ResultErrorInvalidAccessKeyValues : ResultError("Invalid access key values")

    /** The chip refused the access data. */
    class ResultErrorAccessControlFailed : ResultError("Access control failed")

    /** The chip stopped answering (the tag was lost). */
    class ResultErrorNfcChipCommunicationFailed(cause: Throwable) : ResultError(cause.toString())

    /** The chip answered something the reader did not expect. */
    class ResultErrorUnexpected(message: String) : ResultError(message)
}
