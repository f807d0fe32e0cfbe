// Stand-in for the PDF viewer SDK's string helpers (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

/** Joins strings, leaving out null and empty parts. */
public final class StringUtils {
    private StringUtils() {
    }

    @NonNull
    public static String join(@NonNull String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
