/*
 * Forwards a list of analytics events to a LogCacher from a suspend call and returns what send
 * returns, including a suspension marker.
 */
package com.ixrevan.sns.internal.features.data.repository.analytics;

import com.ixrevan.sns.internal.log.cacher.LogCacher;

import java.util.List;

import kotlin.coroutines.Continuation;

public final class AnalyticsRepository {
    public final LogCacher logCacher;

    public AnalyticsRepository(
            LogCacher logCacher
    ) {
        this.logCacher = logCacher;
    }

    public final Object sendEvents(List events, Continuation continuation) {
        return logCacher.send(events, continuation);
    }
}
