/*
 * Converts between Java lists and JSON arrays. Both directions map null input to null and empty
 * input to an empty result.
 */
package com.pspdfkit.framework;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonArrayUtils {

    @Nullable
    public static JSONArray toJsonArray(@Nullable List<?> list) {
        JSONArray result = null;
        if (list != null) {
            result = new JSONArray();
            // Elements are added in list order.
            for (Object item : list) {
                result.put(item);
            }
        }

        return result;
    }

    @Nullable
    public static List<Long> toLongList(@Nullable JSONArray jsonArray) throws JSONException {
        List<Long> result = null;
        if (jsonArray != null) {
            result = new ArrayList<>(jsonArray.length());
            for (int idx = 0; idx < jsonArray.length(); ++idx) {
                // getLong throws JSONException when an element cannot be read as a number, so no
                // partly converted list is ever returned.
                Long item = jsonArray.getLong(idx);
                result.add(item);
            }
        }
        return result;
    }
}
