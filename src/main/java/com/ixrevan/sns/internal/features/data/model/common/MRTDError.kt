/*
 * Lists the ways an MRTD (NFC) read can fail, each carrying the string that submitMrtdError sends
 * to the server.
 */
package com.ixrevan.sns.internal.features.data.model.common

internal enum class MRTDError(val value: String) {
    Unknown("unknown"),
    ModuleNotFound("moduleNotFound"),
    ModuleMisconfigured("moduleMisconfigured"),
    HardwareUnavailable("hardwareUnavailable"),
    OsVersionUnsupported("osVersionUnsupported"),
    UserSkipped("userSkipped"),
    /**
     * The wire value is spelled "userCancelled", unlike the constant name.
     */
    UserCanceled("userCancelled"),
    AccessDataMissing("accessDataMissing"),
    AccessDataRejected("accessDataRejected"),
}
