/*
 * Answers questions about the device's network: whether it is online, what kind of link it uses,
 * its own IPv4 and Wi-Fi details, and whether a host or URL is the device itself or the active
 * event's node. Connectivity is read from the system ConnectivityManager on each call. The one
 * exception is isConnectedToNetwork, which prefers the last value stored through
 * setConnectedToNetwork. The node test drives two decisions: getServerAuthHeaders hands out the
 * event's headers only for node URLs, and the replication client factory turns certificate checks
 * off for node and local addresses. Interface scans log their errors and answer null or false
 * instead of throwing.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.couchbase.lite.support.HttpClientFactory;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Network state of the device and the rules about addresses: a "local" address is this device
 * itself (the loopback names and addresses, or one of the device's own interface addresses), where
 * the device store answers; a "node" address is the active event's node, the only server that gets
 * the event's auth headers.
 */
public class NetworkHelper {

    private static final String TAG = NetworkHelper.class.getSimpleName();

    private static final String UNKNOWN = "unknown";

    /**
     * The last state the connectivity receiver saw; null until it has reported once.
     */
    private static volatile Boolean connectedToNetwork;

    private NetworkHelper() {
    }

    // ----- connectivity

    public static boolean isOnline() {
        // No active network gives null and so false; a network that exists but is still connecting
        // also counts as offline.
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnectedToNetwork() {
        // The volatile field is read once into a local, so the null check and the returned value
        // see the same state even if setConnectedToNetwork runs in between; before the first
        // report the system is asked directly.
        Boolean connected = connectedToNetwork;
        return connected != null ? connected : isOnline();
    }

    public static void setConnectedToNetwork(boolean connected) {
        connectedToNetwork = connected;
    }

    /**
     * "wifi", "2G", "3G", "4G", or "unknown".
     */
    public static String getNetworkClass() {
        NetworkInfo info = getActiveNetworkInfo();
        // A missing or disconnected network is reported as unknown rather than guessed from its
        // type.
        if (info == null || !info.isConnected()) {
            return UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any type other than Wi-Fi or mobile is also unknown.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return UNKNOWN;
        }
        // Mobile subtypes are grouped by generation; a subtype not listed here, including any
        // newer one, falls to unknown.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return UNKNOWN;
        }
    }

    private static NetworkInfo getActiveNetworkInfo() {
        // Uses the application singleton's context, so callers need no Context of their own; a
        // missing service yields null, which every caller treats as offline.
        ConnectivityManager cm = (ConnectivityManager) PrireRoApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    // ----- addresses of the device

    /**
     * The device's IPv4 address, or "" when it has none.
     */
    public static String getIpAddress() {
        // Turns the null of getLocalIpAddress into an empty string for callers that need a
        // non-null value.
        return Strings.nullToEmpty(getLocalIpAddress());
    }

    /**
     * The first IPv4 address of the device's interfaces other than loopback, or null.
     */
    public static String getLocalIpAddress() {
        try {
            // The first match in the enumeration order of interfaces and their addresses wins, so
            // with several active interfaces the result depends on that order; IPv6 addresses are
            // skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to read the network interfaces: " + e.getMessage());
        }
        return null;
    }

    public static String getWifiSsid() {
        WifiInfo info = getWifiInfo();
        return info != null ? info.getSSID() : null;
    }

    public static String getWifiBsid() {
        WifiInfo info = getWifiInfo();
        return info != null ? info.getBSSID() : null;
    }

    public static String getWifiMacAddress() {
        WifiInfo info = getWifiInfo();
        return info != null ? info.getMacAddress() : null;
    }

    private static WifiInfo getWifiInfo() {
        // The WifiManager comes from the application context; a missing permission is logged and
        // treated like no Wi-Fi, so the three getters above then return null.
        try {
            WifiManager wifiManager = (WifiManager) PrireRoApplication.getInstance()
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager != null ? wifiManager.getConnectionInfo() : null;
        } catch (SecurityException e) {
            PrireRoLog.w(TAG, "No permission to read the Wi-Fi state");
            return null;
        }
    }

    // ----- address rules

    /**
     * True for the device itself: "localhost", a loopback or wildcard address, or one of the
     * device's own interface addresses. Names are not resolved.
     */
    public static boolean isLocalIpAddress(String host) {
        // Null or empty hosts are never local.
        if (Strings.isNullOrEmpty(host)) {
            return false;
        }
        // Lower-casing with a fixed locale makes "LOCALHOST" and upper-case IPv6 hex compare
        // equal; a bracketed IPv6 host as URL.getHost returns it, such as "[::1]", is stripped to
        // "::1".
        String h = host.toLowerCase(Locale.US);
        if (h.startsWith("[") && h.endsWith("]")) {
            h = h.substring(1, h.length() - 1);
        }
        // The "127." prefix counts only together with the literal test, so a name such as
        // "127.example.com" is not taken for loopback.
        if (h.equals("localhost") || (h.startsWith("127.") && isIpLiteral(h)) || h.equals("::1") || h.equals("0.0.0.0")) {
            return true;
        }
        // Host names other than localhost are never resolved; only numeric literals go on to the
        // comparison with the device's own addresses.
        if (!isIpLiteral(h)) {
            return false;
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    String own = address.getHostAddress();
                    // IPv6 interface addresses may carry a zone suffix such as "%wlan0"; it is cut
                    // off so the bare address can be compared with the host.
                    int zone = own.indexOf('%');
                    if (zone >= 0) {
                        own = own.substring(0, zone);
                    }
                    // Matching is by text, so an IPv6 host matches only when written in the same
                    // form the interface reports.
                    if (own.equalsIgnoreCase(h)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Failure to list interfaces means "not local".
            PrireRoLog.w(TAG, "Unable to read the network interfaces: " + e.getMessage());
        }
        return false;
    }

    public static boolean isLocalIpAddress(URL url) {
        return url != null && isLocalIpAddress(url.getHost());
    }

    public static boolean isLocalIpAddress(Uri uri) {
        return uri != null && isLocalIpAddress(uri.getHost());
    }

    private static boolean isIpLiteral(String host) {
        return host.matches("[0-9.]+") || host.contains(":");
    }

    /**
     * True when the URL points at the active event's node (same host and port as its node URL).
     */
    public static boolean isNodeAddress(String url) {
        // Uses whatever event the application holds as active at the time of the call.
        return isNodeAddress(url, PrireRoApplication.getInstance().getActiveEvent());
    }

    private static boolean isNodeAddress(String url, PrireRoEvent event) {
        // Without an event, a URL or a node URL, nothing is a node.
        if (event == null || Strings.isNullOrEmpty(url) || Strings.isNullOrEmpty(event.getNodeUrl())) {
            return false;
        }
        try {
            URL target = new URL(url);
            URL node = new URL(event.getNodeUrl());
            return target.getHost().equalsIgnoreCase(node.getHost())
                    && effectivePort(target) == effectivePort(node);
        } catch (MalformedURLException e) {
            // Either URL failing to parse, including an unknown protocol, gives false.
            return false;
        }
    }

    private static int effectivePort(URL url) {
        // getPort is -1 when the URL names no port; the protocol default then applies, such as 80
        // for http and 443 for https.
        return url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
    }

    // ----- auth headers

    /**
     * The event's server auth headers, or none when there is no event or it has no auth key.
     */
    public static Map<String, String> getServerAuthHeaders(PrireRoEvent event) {
        // Always returns a new mutable map, so callers can add their own headers without touching
        // the event's.
        if (event == null || !event.hasAuthKey()) {
            return new HashMap<>();
        }
        return new HashMap<>(event.getServerAuthHeaders());
    }

    /**
     * The event's server auth headers when the URL is the event's node; none for any other server.
     */
    public static Map<String, String> getServerAuthHeaders(String url, PrireRoEvent event) {
        // Headers go only to the event's node; any other URL, including the device's own
        // addresses, gets an empty map.
        if (!isNodeAddress(url, event)) {
            return new HashMap<>();
        }
        return getServerAuthHeaders(event);
    }

    /**
     * A client for calls that may take any time (long polls, big downloads).
     */
    public static OkHttpClient newOkHttpClientNoTimeout() {
        // Starts from the application's shared client when there is one, so its interceptors and
        // connection pool carry over; newBuilder leaves the shared client itself unchanged.
        OkHttpClient shared = PrireRoApplication.getInstance().getHttpClient();
        OkHttpClient.Builder builder = shared != null ? shared.newBuilder() : new OkHttpClient.Builder();
        // In OkHttp a timeout of 0 means none, so connect, read and write can each wait until the
        // call is cancelled.
        return builder
                .connectTimeout(0, java.util.concurrent.TimeUnit.MILLISECONDS)
                .readTimeout(0, java.util.concurrent.TimeUnit.MILLISECONDS)
                .writeTimeout(0, java.util.concurrent.TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * The HTTP client factory given to the database's replications.
     */
    public static class PrireRoHttpClientFactory implements HttpClientFactory {

        /**
         * Event nodes and the device itself serve self-signed certificates, so their certificates
         * are not checked; every other server's are.
         */
        public static boolean shouldDisableCertificateValidation(String url) {
            // The node test uses the active event; otherwise only a URL whose host is the device
            // itself qualifies, and an unparsable URL or any other host keeps validation on.
            if (isNodeAddress(url)) {
                return true;
            }
            try {
                return isLocalIpAddress(new URL(url));
            } catch (MalformedURLException e) {
                return false;
            }
        }
    }
}
