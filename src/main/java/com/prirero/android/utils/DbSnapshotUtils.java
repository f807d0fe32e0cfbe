/*
 * Downloads prepared database snapshots over HTTP with an "Accept: application/zip" header. It
 * either saves the archive to a file or streams it straight into a directory through unzip. unzip
 * extracts each entry under the target directory, creating folders as needed, rejects entries
 * whose canonical path leaves that directory, and reports progress to a CopyListener after every
 * entry. Both download paths time themselves and log the elapsed milliseconds. removeOldDb deletes
 * a named database through the application's device server and never lets a failure escape.
 */
package com.prirero.android.utils;

import com.couchbase.lite.CouchbaseLiteException;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.patched.RemoteBufferedInputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static com.google.common.base.Verify.verifyNotNull;

public class DbSnapshotUtils {
    protected static PrireRoApplication mApp = PrireRoApplication.getInstance();

    private static final String TAG = DbSnapshotUtils.class.getSimpleName();

    /**
     * Copies the response body into dbSnapshotFile through a 32 KB buffered stream and returns
     * that same File. Both streams are closed in the finally block even when the copy throws, and
     * the exception then reaches the caller.
     */
    public static File loadPreCalculatedDbZip(String url, File dbSnapshotFile, IoUtils.CopyListener copyListener) throws IOException {
        Date d1 = new Date();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/zip");

        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(url, headers);
        RemoteBufferedInputStream remoteIs = remoteUrlLoader.getInputStream();

        OutputStream snapshotFileOs = new BufferedOutputStream(new FileOutputStream(dbSnapshotFile), 32768);

        try {
            IoUtils.copyStream(remoteIs, snapshotFileOs, copyListener, 32768);
        } finally {
            remoteIs.close();
            snapshotFileOs.close();
        }

        Date d2 = new Date();
        PrireRoLog.i(TAG, "Load pre-calculated db's zip in " + (d2.getTime() - d1.getTime()) + " ms");

        return dbSnapshotFile;
    }

    /**
     * Unlike loadPreCalculatedDbZip, this adds the event's server auth headers and unpacks the
     * response while it downloads, with no intermediate file. The remote stream is closed when
     * unzip closes the ZipInputStream that wraps it.
     */
    public static void loadPreCalculatedDb(String url, File dbsDir, PrireRoEvent event, IoUtils.CopyListener copyListener) throws IOException {
        verifyNotNull(url, "Url is NULL!");
        verifyNotNull(dbsDir, "DbsDir is NULL!");
        verifyNotNull(copyListener, "CopyListener is NULL!");

        Date d1 = new Date();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/zip");
        headers.putAll(NetworkHelper.getServerAuthHeaders(event));

        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(url, headers, true);
        RemoteBufferedInputStream remoteInputStream = remoteUrlLoader.getInputStream();

        unzip(remoteInputStream, dbsDir, copyListener);

        Date d2 = new Date();
        PrireRoLog.i(TAG, "Load pre-calculated db in " + (d2.getTime() - d1.getTime()) + " ms");
    }

    /**
     * Failures from deleteDatabase are only printed. A NullPointerException is taken to mean the
     * database does not exist yet and is logged, so callers never see an exception here.
     */
    public static void removeOldDb(String databaseName) {
        verifyNotNull(databaseName, "DatabaseName is NULL!");

        try {
            mApp.getDeviceServer().deleteDatabase(databaseName);
        } catch (CouchbaseLiteException | IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            PrireRoLog.i(TAG, "Db does not exist yet");
        }
    }

    public static void unzip(InputStream input, File dbsDir, IoUtils.CopyListener listener) throws IOException {
        verifyNotNull(input, "InputStream is NULL!");
        verifyNotNull(input, "File is NULL!");
        verifyNotNull(input, "CopyListener is NULL!");

        // Captured once before any reading and passed unchanged as the total to every listener
        // call.
        int totallyAvailable = input.available();
        int currentlyLoaded = 0;

        ZipInputStream zin = new ZipInputStream(input);
        ZipEntry ze;
        while ((ze = zin.getNextEntry()) != null) {
            File entryFile = new File(dbsDir, ze.getName());

            // Reject entries that would end up outside the target directory
            if (dbsDir != null) {
                String dirPath = dbsDir.getCanonicalPath();
                String entryPath = entryFile.getCanonicalPath();
                // Example: with dbsDir at /data/dbs, an entry named "../x" resolves to /data/x and
                // is rejected. Appending the separator stops a sibling such as /data/dbs2/x from
                // passing the prefix test.
                if (!entryPath.equals(dirPath) && !entryPath.startsWith(dirPath + File.separator)) {
                    zin.close();
                    throw new IOException("Zip entry outside of target directory: " + ze.getName());
                }
            }

            if (!ze.isDirectory()) {
                File parentDir = entryFile.getParentFile();
                if (parentDir != null) {
                    // Parent folders are created first because a zip archive need not list a
                    // directory entry before the files inside it.
                    dirChecker(parentDir);
                }
                FileOutputStream fout = new FileOutputStream(entryFile);
                byte[] buffer = new byte[32 * 1024];
                int size;
                while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
                    fout.write(buffer, 0, size);
                }

                zin.closeEntry();
                fout.flush();
                fout.close();
            } else {
                dirChecker(entryFile);
            }

            // Progress is the running sum of compressed entry sizes, that is, archive bytes
            // consumed, and is reported only after the entry has been fully written.
            currentlyLoaded += ze.getCompressedSize();
            listener.onBytesCopied(currentlyLoaded, totallyAvailable);
        }
        zin.close();
    }

    /**
     * Creates the directory and any missing parents unless it already exists. If creation fails,
     * the FileOutputStream opened afterwards for a file in it throws.
     */
    private static void dirChecker(File entryFile) {
        if (!entryFile.isDirectory()) {
            entryFile.mkdirs();
        }
    }
}
