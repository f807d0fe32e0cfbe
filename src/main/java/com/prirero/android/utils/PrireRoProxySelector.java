package com.prirero.android.utils;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class PrireRoProxySelector extends ProxySelector {

    protected ProxySelector defaultSelector;

    public PrireRoProxySelector(ProxySelector def) {
        defaultSelector = def;
    }

    @Override
    public List<Proxy> select(URI uri) {

        // A URI with no scheme or host raises IllegalArgumentException instead of returning a
        // list.
        if (uri == null || uri.getScheme() == null || uri.getHost() == null) {
            throw new IllegalArgumentException("URI, Scheme or Host are NULL");
        }

        final String protocol = uri.getScheme();

        // Local http(s) requests never go through a proxy
        if (uri.getHost().contains("127.0.0.1") && ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))) {
            // The host test is a substring match, and other schemes on that host still go to the
            // wrapped selector.
            return setNoProxy();
        }

        return defaultSelector != null ? defaultSelector.select(uri) : setNoProxy();
    }

    /**
     * Returns a new mutable list whose one element is Proxy.NO_PROXY.
     */
    private List<Proxy> setNoProxy() {
        List<Proxy> l = new ArrayList<Proxy>();
        l.add(Proxy.NO_PROXY);
        return l;
    }

    @Override
    public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {
        PrireRoLog.e(PrireRoProxySelector.class.toString(), "Error with proxy: " + e);
    }
}
