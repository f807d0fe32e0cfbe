// Stand-in for the SQLCipher database type (not served): called members only. Only the file of a
// database is known here; closing marks it closed.
package net.sqlcipher.database;

public class SQLiteDatabase {

    private final String path;
    private boolean open = true;

    public SQLiteDatabase(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void close() {
        open = false;
    }
}
