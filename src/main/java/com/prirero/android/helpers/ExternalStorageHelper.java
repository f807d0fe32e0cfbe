package com.prirero.android.helpers;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class ExternalStorageHelper {

    private ExternalStorageHelper() { }

    /**
     * Returns whether external storage is mounted (readable and writable).
     * If it is not, we cannot do anything with cache.
     */
    public static boolean isExternalStorageMounted() {
        // Read-only media does not count as mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns a cache directory that should be used at the moment.
     * If external storage is not mounted, we will provide you with an internal storage cache directory.
     */
    public static File getCacheDir(final Context context) {
        // Sanity checks:
        // - if we have no external storage we will save cache to internal storage;
        // -if we have external storage, we will save it to external storage
        return isExternalStorageMounted() ? getExternalCacheDir(context) : getInternalCacheDir(context);
    }

    /**
     * @param freeDiskSizeMb - free disk space that's required
     * @return whether free disk space on external storage is at least the desired amount
     */
    public static boolean hasAvailableExternalMb(final long freeDiskSizeMb) {
        return availableSpaceOnExternalStorage() >= freeDiskSizeMb;
    }

    /**
     * @return available memory on external storage, in megabytes.
     */
    public static long availableSpaceOnExternalStorage() {
        final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The product is taken as long to avoid int overflow, then divided by 1 MiB; 4096-byte
        // blocks × 262144 gives 1024 MB.
        return ((long) stat.getBlockSize() * stat.getAvailableBlocks()) / 0x100000;
    }

    /**
     * Returns external storage directory that we can save to.
     * If it is not mounted, it will return null.
     *
     * @return external storage directory or null if it is not mounted
     */
    private static File getExternalCacheDir(final Context context) {
        return context.getExternalCacheDir();
    }

    /** @return internal storage directory that we can save to. */
    private static File getInternalCacheDir(final Context context) {
        return context.getCacheDir();
    }

    public static int getFreeMemory() {
        String path;
        if (isExternalStorageMounted()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            // if we don't have external storage, we need to grab how much internal storage we have left
            path = Environment.getRootDirectory().getAbsolutePath();
        }
        StatFs statFs = new StatFs(path);
        // multiply as long so that more than 2 GB of free space does not overflow
        return (int) (((long) statFs.getAvailableBlocks() * statFs.getBlockSize()) / 0x100000);
    }
}
