// Stand-in for the PDF SDK's string helpers (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class StringUtils {

    private StringUtils() {
    }

    /** The non-empty parts joined by the separator. */
    @NonNull
    public static String join(@NonNull String separator, @Nullable String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(separator);
            sb.append(part);
        }
        return sb.toString();
    }
}
