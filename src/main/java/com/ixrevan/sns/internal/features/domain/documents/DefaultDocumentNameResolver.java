/*
 * Picks which map key to use for a document label, preferring a no-selector variant and falling
 * back to defaults.
 */
package com.ixrevan.sns.internal.features.domain.documents;

import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultDocumentNameResolver extends DocumentLabelMapper {
    public DefaultDocumentNameResolver(@NotNull ExtensionsRepository extensionsRepository) {
        super(extensionsRepository);
    }

    @Override
    @NotNull
    public String resolveKeyFromMap(@Nullable Map map, @NotNull String key) {
        // For key "passport" the lookup order is "passport_noSelector", then "passport", then
        // "default_noSelector", and finally "default" unconditionally. A key mapped to null counts
        // as missing, and a null map always yields "default".
        String noSelectorKey = key + "_noSelector";
        if ((map == null ? null : map.get(noSelectorKey)) != null) {
            return noSelectorKey;
        }
        if ((map == null ? null : map.get(key)) != null) {
            return key;
        }
        return (map == null ? null : map.get("default_noSelector")) != null ? "default_noSelector" : "default";
    }
}
