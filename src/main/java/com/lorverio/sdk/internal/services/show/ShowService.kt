/*
 * Defines how a VGSView is bound to and released from the reveal service, and how a reveal request
 * is sent and suspended on until its response arrives.
 */
package com.lorverio.sdk.internal.services.show

import com.lorverio.sdk.api.types.ShowResponse
import com.torsadex.vgsshow.widget.core.VGSView

internal interface ShowService {
    fun bind(view: VGSView<*>)
    fun unbind()
    suspend fun revealData(
        payload: Map<String, Any>,
        headers: Map<String, String>
    ): ShowResponse
}
