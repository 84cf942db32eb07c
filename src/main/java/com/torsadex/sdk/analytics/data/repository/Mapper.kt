/*
 * Builds the transport event from a domain event by carrying over the same params map.
 */
package com.torsadex.sdk.analytics.data.repository

import com.torsadex.sdk.analytics.data.repository.model.Event

internal class Mapper {

    fun toDTO(model: Event): com.torsadex.sdk.analytics.data.source.remote.dto.Event {
        return com.torsadex.sdk.analytics.data.source.remote.dto.Event(model.params)
    }
}
