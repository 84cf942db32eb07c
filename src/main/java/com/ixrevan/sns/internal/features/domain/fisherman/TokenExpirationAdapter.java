/*
 * Adapts the app's TokenExpirationHandler to the FishermanTokenExpirationHandler interface so a
 * new token can be requested through it.
 */
package com.ixrevan.sns.internal.features.domain.fisherman;

import com.ixrevan.fisherman.FishermanTokenExpirationHandler;
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TokenExpirationAdapter implements FishermanTokenExpirationHandler {

    public final TokenExpirationHandler handler;

    public TokenExpirationAdapter(TokenExpirationHandler tokenExpirationHandler) {
        this.handler = tokenExpirationHandler;
    }

    @Override
    @Nullable
    public Object getNewToken(@NotNull Continuation<? super String> continuation) throws InterruptedException {
        // The continuation is not passed on; the handler's result is returned directly, and a
        // missing handler yields null.
        if (handler != null) {
            return handler.onTokenExpired();
        }
        return null;
    }
}
