// Stand-in for Couchbase Lite 1.x (not served): called members only.
package com.couchbase.lite;

import java.util.UUID;

public class Misc {

    public static String TDCreateUUID() {
        return UUID.randomUUID().toString();
    }
}
