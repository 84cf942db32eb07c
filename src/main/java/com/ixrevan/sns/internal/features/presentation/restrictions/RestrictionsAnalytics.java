/*
 * Sends analytics for the restrictions screen. Each tracking call builds a fresh AnalyticsTracker
 * bound to RestrictionsScreen and the restriction code given at construction, then reports either
 * a plain event or a control event, with a one-entry parameter map.
 */
package com.ixrevan.sns.internal.features.presentation.restrictions;

import com.ixrevan.sns.internal.core.analytics.AnalyticsTracker;
import com.ixrevan.sns.internal.core.analytics.Control;
import com.ixrevan.sns.internal.core.analytics.Screen;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public final class RestrictionsAnalytics {

    @NotNull
    public final String restrictionCode;

    public RestrictionsAnalytics(@NotNull String restrictionCode) {
        this.restrictionCode = restrictionCode;
    }

    public final AnalyticsTracker buildEvent() {
        return new AnalyticsTracker(Screen.RestrictionsScreen, this.restrictionCode, null);
    }

    /**
     * The code argument goes only into the parameter map, while the screen and the tracker's
     * identifier both come from the stored restriction code.
     */
    public final void trackRestriction(@NotNull String code) {
        buildEvent().trackEvent(Screen.RestrictionsScreen, this.restrictionCode, buildParams(code));
    }

    public final void trackRestrictionControl(@NotNull String code, @NotNull Control control) {
        buildEvent().trackControlEvent(Screen.RestrictionsScreen, this.restrictionCode, control, buildParams(code));
    }

    /**
     * Builds a single-pair map under the key "restrictionCode"; for example, "abc" gives
     * {restrictionCode=abc}.
     */
    public final Map<String, String> buildParams(String code) {
        return MapsKt.mapOf(TuplesKt.to("restrictionCode", code));
    }
}
