/*
 * Decides whether a list of exposure samples spans a wide enough range, returning the string "ok"
 * or "fail".
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session;

import java.util.Iterator;
import java.util.List;

import com.ixrevan.sns.internal.features.data.model.prooface.ExposureSample;

import org.jetbrains.annotations.NotNull;

public final class LivenessRangeChecker {
    // "ok" only when the spread between the highest and lowest sample exceeds 30% of the highest one
    @NotNull
    public final String evaluateRange(@NotNull List<ExposureSample> list) {
        // Fewer than two samples, including an empty list, cannot show a spread, so the check
        // fails.
        if (list.size() < 2) {
            return "fail";
        }
        float max = list.iterator().next().getValue();
        Iterator<ExposureSample> it = list.iterator();
        while (it.hasNext()) {
            max = Math.max(max, it.next().getValue());
        }
        float min = list.iterator().next().getValue();
        Iterator<ExposureSample> it2 = list.iterator();
        while (it2.hasNext()) {
            min = Math.min(min, it2.next().getValue());
        }
        // A non-positive maximum fails before any division. Example: max 10 and min 6 give 0.4,
        // above 0.3, so "ok"; min 8 gives 0.2, so "fail".
        return (max <= 0.0f || (max - min) / max <= 0.3f) ? "fail" : "ok";
    }
}
