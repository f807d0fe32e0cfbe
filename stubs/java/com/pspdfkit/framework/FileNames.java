// Stand-in for the PDF SDK's file helpers (not served): called members only.
package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileNames {

    private FileNames() {
    }

    /** file:///android_asset/... points into the app's assets. */
    public static boolean isAssetUri(@NonNull Uri uri) {
        return "file".equals(uri.getScheme()) && uri.getPath() != null && uri.getPath().startsWith("/android_asset/");
    }

    /** The file path of a file uri, or null when the uri has no local file. */
    @Nullable
    public static String resolvePath(@NonNull Context context, @NonNull Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    @NonNull
    public static byte[] readStream(@NonNull InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void copyStream(@NonNull InputStream in, @NonNull OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /** The path of a new empty file with the extension in the app's cache folder. */
    @NonNull
    public static String createTemporaryFile(@NonNull Context context, @NonNull String extension) throws IOException {
        return File.createTempFile("pspdfkit", "." + extension, context.getCacheDir()).getAbsolutePath();
    }

    /** The name with every character that is not safe in a file name replaced. */
    @NonNull
    public static String toSafeFileName(@NonNull String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
