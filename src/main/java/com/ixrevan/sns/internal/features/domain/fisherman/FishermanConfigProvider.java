/*
 * Turns a JSON string from a feature flag into a FishermanSimulationConfig. It returns null when
 * the flag is unset, when the text does not decode, or when the text names neither a visitor id
 * nor a request id.
 */
package com.ixrevan.sns.internal.features.domain.fisherman;

import com.ixrevan.fisherman.FishermanSimulationConfig;
import com.ixrevan.sns.internal.ff.FeatureFlags;

import kotlinx.serialization.json.Json;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FishermanConfigProvider {

    @NotNull
    public final Json json;

    public FishermanConfigProvider(@NotNull Json json) {
        this.json = json;
    }

    @Nullable
    public final FishermanSimulationConfig getSimulationConfig() {
        FishermanSimulationConfigDto fishermanSimulationConfigDto;
        String configJson = FeatureFlags.INSTANCE.fishermanSimulationConfig().getValue();
        if (configJson == null) {
            return null;
        }
        try {
            fishermanSimulationConfigDto = json.decodeFromString(FishermanSimulationConfigDto.Companion.serializer(), configJson);
        } catch (Throwable th) {
            fishermanSimulationConfigDto = null;
        }
        // A DTO with both ids null is dropped, but one id is enough. For example, with only
        // visitorId set, the result is a config whose requestId is null.
        if (fishermanSimulationConfigDto != null && fishermanSimulationConfigDto.getVisitorId() == null && fishermanSimulationConfigDto.getRequestId() == null) {
            fishermanSimulationConfigDto = null;
        }
        if (fishermanSimulationConfigDto == null) {
            return null;
        }
        // The third parameter gets the constructor's default, null.
        return new FishermanSimulationConfig(fishermanSimulationConfigDto.getVisitorId(), fishermanSimulationConfigDto.getRequestId(), null);
    }
}
