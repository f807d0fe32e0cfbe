// Stand-in for snappydb (not served): called members only.
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

    /** Opens (creating if needed) the named key-value store in the app's files folder. */
    public static DB open(Context context, String dbName) throws SnappydbException {
        File dir = new File(context.getFilesDir(), "snappydb");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("Unable to create " + dir);
        }
        return new DB(new File(dir, dbName + ".db"));
    }
}
