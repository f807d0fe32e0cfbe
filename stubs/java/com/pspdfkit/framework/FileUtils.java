// Stand-in for the PDF SDK's file name helper (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.Nullable;

public final class FileUtils {

    private FileUtils() {
    }

    /** The last segment of a path, or the path itself when it has no separator. */
    @Nullable
    public static String getFileName(@Nullable String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }
}
