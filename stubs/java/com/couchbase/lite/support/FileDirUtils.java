// Stand-in for Couchbase Lite 1.x (not served): called members only.
package com.couchbase.lite.support;

import java.io.File;

public class FileDirUtils {

    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return true;
        }
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return fileOrDirectory.delete();
    }

    /** "dir/name.cblite" or "dir/name.cblite2/db.sqlite3" gives "name". */
    public static String getDatabaseNameFromPath(String path) {
        File file = new File(path);
        String name = file.getName();
        if (name.startsWith("db.") && file.getParentFile() != null) {
            name = file.getParentFile().getName();
        }
        int dot = name.indexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
