package com.ixrevan.sns.internal.features.presentation.restrictions;

import com.ixrevan.sns.internal.core.analytics.AnalyticsTracker;
import com.ixrevan.sns.internal.core.analytics.Control;
import com.ixrevan.sns.internal.core.analytics.Screen;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Analytics for the restrictions screen; every event is tagged with the restriction code given at
 * construction.
 */
public final class RestrictionsAnalytics {

    @NotNull
    public final String restrictionCode;

    public RestrictionsAnalytics(@NotNull String str) {
        this.restrictionCode = str;
    }

    public final AnalyticsTracker buildEvent() {
        return new AnalyticsTracker(Screen.RestrictionsScreen, this.restrictionCode, null);
    }

    public final void trackRestriction(@NotNull String str) {
        // Sends the restrictions screen event; the passed string goes into the params under
        // "restrictionCode", separate from the tracker's own code.
        buildEvent().trackEvent(Screen.RestrictionsScreen, this.restrictionCode, buildParams(str));
    }

    public final void trackRestrictionControl(@NotNull String str, @NotNull Control control) {
        // Same as trackRestriction but records a tap on the given control.
        buildEvent().trackControlEvent(Screen.RestrictionsScreen, this.restrictionCode, control, buildParams(str));
    }

    /**
     * Always a one-entry map; an empty string is still sent as the value.
     */
    public final Map<String, String> buildParams(String str) {
        return MapsKt.mapOf(TuplesKt.to("restrictionCode", str));
    }
}
