/*
 * Helpers that apply a string transform to one value or to each element of a list, and return null
 * for null input without calling the transform.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public abstract class MappingUtils {
    public static final String mapNullable(Function1 transform, String value) {
        if (value != null) {
            return (String) transform.invoke(value);
        }
        return null;
    }

    public static final List mapList(Function1 transform, List list) {
        if (list != null) {
            // The result list is presized to the source size and keeps the source order.
            ArrayList destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                // Each element and each transformed result is cast to String.
                destination.add((String) transform.invoke((String) iterator.next()));
            }
            return destination;
        }
        return null;
    }
}
