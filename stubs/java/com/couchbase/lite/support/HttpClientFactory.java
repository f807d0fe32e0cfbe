// Stand-in for Couchbase Lite 1.x (not served): called members only. The stand-in's replication
// runs on the store, so the factory has nothing to supply.
package com.couchbase.lite.support;

public interface HttpClientFactory {
}
