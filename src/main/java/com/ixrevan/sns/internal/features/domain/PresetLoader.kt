/*
 * Turns the loosely typed proof-of-address settings map into a Preset. Any exception thrown while
 * loading or reading the map ends up as a failed Result.
 */
package com.ixrevan.sns.internal.features.domain

import com.ixrevan.sns.internal.features.data.model.common.PoaDocumentType
import com.ixrevan.sns.internal.features.data.model.common.Preset
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository

/**
 * Reads the proof-of-address step's preset ("poaStepSettings") from the session's settings; null when
 * the settings name none.
 */
internal class PresetLoader(private val dynamicRepository: DynamicRepository) {

    suspend fun load(): Result<Preset?> = runCatching {
        // A missing or non-map entry ends the block early with a successful null, not a failure.
        val preset = dynamicRepository.getConfig().data.values["poaStepSettings"] as? Map<*, *> ?: return@runCatching null
        Preset(
            allowSecondDocument = preset["allowSecondDocument"] == true,
            options = (preset["options"] as? Map<*, *>)?.let { Preset.Options(it["allowPoiAsPoa"] == true) },
            type = (preset["type"] as? List<*>)?.filterIsInstance<Map<*, *>>()?.map {
                // validMonths is kept only when it is a number, and subTypes only when it is a
                // list; every sub-type becomes a string.
                PoaDocumentType(it["type"].toString(), it["validMonths"] as? Number, (it["subTypes"] as? List<*>)?.map(Any?::toString))
            },
        )
    }
}
