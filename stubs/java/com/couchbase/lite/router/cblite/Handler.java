// Stand-in for Couchbase Lite 1.x (not served): the "cblite:" URL handler, found through the
// java.protocol.handler.pkgs property when another URL stream handler factory is already registered.
package com.couchbase.lite.router.cblite;

import java.io.IOException;
import java.net.URL;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    @Override
    protected java.net.URLConnection openConnection(URL u) throws IOException {
        // The connection is made from the class loader of the caller's thread, so that callers
        // loaded apart from this handler (test sandboxes) get a connection of their own class.
        String name = "com.couchbase.lite.router.URLConnection";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Class<?> own = Class.forName(name, true, loader != null ? loader : Handler.class.getClassLoader());
            return (java.net.URLConnection) own.getConstructor(URL.class).newInstance(u);
        } catch (ReflectiveOperationException | LinkageError e) {
            return new com.couchbase.lite.router.URLConnection(u);
        }
    }
}
