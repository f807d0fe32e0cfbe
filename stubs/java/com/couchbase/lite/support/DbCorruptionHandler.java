// Stand-in for Couchbase Lite 1.x (not served): called members only. Told when a database file of
// the given type turns out corrupt; the HTTP store behind the stand-in has no such files, so it is
// kept by the Manager but never called.
package com.couchbase.lite.support;

public interface DbCorruptionHandler<T> {
    void onCorruption(T database);
}
