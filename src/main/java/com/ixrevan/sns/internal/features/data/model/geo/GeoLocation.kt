/*
 * A serializable location fix whose latitude and longitude are stored under the short keys "lat"
 * and "lon", with accuracy under its own name.
 */
package com.ixrevan.sns.internal.features.data.model.geo

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.ixrevan.sns.internal.features.data.model.geo.Location")
internal class GeoLocation(
    @SerialName("lat") val latitude: Double,
    @SerialName("lon") val longitude: Double,
    val accuracy: Float,
)
