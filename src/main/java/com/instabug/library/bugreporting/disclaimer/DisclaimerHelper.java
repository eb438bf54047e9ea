/*
 * Filters report entries before listing: keeps non-empty values other than "{}" and "[]", and
 * turns keys like "user_data" into "USER DATA".
 */
package com.instabug.library.bugreporting.disclaimer;

import java.util.ArrayList;

public final class DisclaimerHelper {
    static void addIfValid(DisclaimerItem item, ArrayList<DisclaimerItem> items) {
        if (item.value != null && !item.value.isEmpty() && !item.value.equals("{}") && !item.value.equals("[]")) {
            item.key = item.key.toUpperCase().replace('_', ' ');
            items.add(item);
        }
    }
}
