package com.ixrevan.sns.internal.features.domain.geo

import com.ixrevan.sns.internal.features.data.model.common.FieldGroup
import com.ixrevan.sns.internal.features.data.model.common.FieldName
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantApi

/**
 * The applicant's data that the geolocation step fills: its field names.
 */
internal class GeoDataUseCase(private val api: ApplicantApi) {

    class Info(private val fields: List<FieldGroup.Field>) {
        fun fields(): List<FieldGroup.Field> = fields
    }

    /**
     * Set only by a successful load, so after a failure the next unforced call still gets the
     * earlier result.
     */
    private var cached: Info? = null

    /**
     * Loads once; [force] loads again. A failed load is a failure result.
     */
    suspend fun load(force: Boolean): Result<Info> = cached?.takeIf { !force }?.let { Result.success(it) }
        ?: runCatching { Info(api.getApplicantData().fields.keys.map { FieldGroup.Field(FieldName(it)) }) }
            .onSuccess { cached = it }
}
