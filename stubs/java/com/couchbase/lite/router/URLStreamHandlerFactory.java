// Stand-in for Couchbase Lite 1.x (not served): called members only. Makes "cblite:" URLs open a
// router URLConnection.
package com.couchbase.lite.router;

import java.net.URL;
import java.net.URLStreamHandler;

public class URLStreamHandlerFactory implements java.net.URLStreamHandlerFactory {

    public static final String SCHEME = "cblite";

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return SCHEME.equals(protocol) ? new com.couchbase.lite.router.cblite.Handler() : null;
    }

    /**
     * Registers the "cblite" scheme. When another factory is registered already, the scheme's
     * handler is offered through the java.protocol.handler.pkgs property instead.
     */
    public static void registerSelfIgnoreError() {
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory());
        } catch (Error e) {
            // Couchbase Lite only ignores this Error; here the handler package property is set
            // instead.
            String pkgs = System.getProperty("java.protocol.handler.pkgs");
            String own = "com.couchbase.lite.router";
            if (pkgs == null || pkgs.isEmpty()) {
                System.setProperty("java.protocol.handler.pkgs", own);
            } else if (!pkgs.contains(own)) {
                System.setProperty("java.protocol.handler.pkgs", pkgs + "|" + own);
            }
        }
    }
}
