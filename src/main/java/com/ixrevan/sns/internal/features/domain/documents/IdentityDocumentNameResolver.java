/*
 * Chooses the map key for an identity document label. It uses the no-selector lookup only when the
 * identity settings report no selector, and otherwise defers to the base mapper.
 */
package com.ixrevan.sns.internal.features.domain.documents;

import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository;
import com.ixrevan.sns.internal.features.presentation.preview.photo.identity.IdentitySettings;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IdentityDocumentNameResolver extends DocumentLabelMapper {

    @NotNull
    public final IdentitySettings identitySettings;

    public IdentityDocumentNameResolver(@NotNull IdentitySettings identitySettings, @NotNull ExtensionsRepository extensionsRepository) {
        super(extensionsRepository);
        this.identitySettings = identitySettings;
    }

    @Override
    @NotNull
    public String resolveKeyFromMap(@Nullable Map map, @NotNull String key) {
        // Without a selector the order matches DefaultDocumentNameResolver: the key plus
        // "_noSelector", the key, "default_noSelector", then "default". A null map ends at
        // "default".
        if (this.identitySettings.isNoSelector()) {
            String noSelectorKey = key + "_noSelector";
            if ((map == null ? null : map.get(noSelectorKey)) != null) {
                return noSelectorKey;
            }
            if ((map == null ? null : map.get(key)) != null) {
                return key;
            }
            return (map == null ? null : map.get("default_noSelector")) != null ? "default_noSelector" : "default";
        }
        // With a selector the choice is left entirely to DocumentLabelMapper.
        return super.resolveKeyFromMap(map, key);
    }
}
