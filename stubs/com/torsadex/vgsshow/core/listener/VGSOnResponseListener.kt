// Stand-in for the secure display library's response listener, called on the main thread.
package com.torsadex.vgsshow.core.listener

import com.torsadex.vgsshow.core.network.model.VGSResponse

interface VGSOnResponseListener {
  fun onResponse(response: VGSResponse)
}
