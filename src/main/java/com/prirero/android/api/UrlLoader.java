/*
 * Routes requests for one URL either to the active event's on-device database router or to a
 * remote loader, depending on whether the URL's host is a local IP address. Every request method
 * repeats the same steps: parse mUrl, ask NetworkHelper whether it is local, then call the device
 * database or a fresh RemoteUrlLoader built with the same URL and headers. GET responses come back
 * as raw streams or are bound to typed objects by the shared Jackson mapper. HEAD, PUT and POST
 * return a status code or one header value.
 */
package com.prirero.android.api;

import com.couchbase.lite.router.URLConnection;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.UrlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class UrlLoader {

    /**
     * Re-parsed by every call, so a malformed URL shows up as a MalformedURLException (an
     * IOException) at call time, not at construction.
     */
    protected final String mUrl;

    /**
     * Null when built with the single-argument constructor; handed unchanged to RemoteUrlLoader
     * and to the local HEAD, PUT and POST requests.
     */
    protected final Map<String, String> mHeaders;

	/**
	 * One mapper per loader, shared by all three get overloads.
	 */
	private final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();

    public UrlLoader(String url) {
        mUrl = url;
        mHeaders = null;
    }

    public UrlLoader(String mUrl, Map<String, String> headerParams) {
        this.mUrl = mUrl;
        this.mHeaders = headerParams;
    }

    /**
     * Query parameters reach the two routes differently: locally they are merged into the URL
     * string before the request is built, remotely they are passed to RemoteUrlLoader as a map.
     * The local GET passes null for both body and headers, so mHeaders only reach remote GETs.
     */
    public InputStream getInputStream(Map<String, String> queryParams) throws HttpException, IOException {
		InputStream ret;
		URL url = new URL(mUrl);
		boolean isLocal = NetworkHelper.isLocalIpAddress(url);
		if (isLocal) {
			String urlWithParams = UrlUtils.buildQueryParams(mUrl, queryParams);
			ret = getDeviceDatabase().getStream(UrlBuilder.fromUrl(new URL(urlWithParams)), "GET", null, null);
		} else {
			ret = new RemoteUrlLoader(mUrl, mHeaders).getInputStream(queryParams);
		}
		return ret;
	}

	/**
	 * Resolved on every call through the application singleton, so requests go to whichever event
	 * is active at that moment.
	 */
	private PrireRoDatabase getDeviceDatabase() {
		return PrireRoApplication.getInstance().getActiveEvent().getDeviceDatabase();
	}

	public InputStream getInputStream() throws HttpException, IOException {
        return getInputStream(null);
    }

	/**
	 * Reads the response stream and binds it to klass; malformed JSON surfaces as Jackson's
	 * JsonProcessingException, which is an IOException.
	 */
	public <T> T get(Map<String, String> queryParams, Class<T> klass) throws IOException {
		InputStream stream = getInputStream(queryParams);
		return mMapper.readValue(stream, klass);
	}

	public <T> T get(Class<T> klass) throws IOException {
        InputStream stream = getInputStream();
        return mMapper.readValue(stream, klass);
    }

	/**
	 * For generic targets such as a list of some type, which a Class object cannot express; no
	 * query parameters are sent.
	 */
	public <T> T get(TypeReference<T> typeRef) throws IOException {
		InputStream stream = getInputStream();
		return mMapper.readValue(stream, typeRef);
	}

	/**
	 * Local route reads the status from the router's connection; remote route reads code() from
	 * the HEAD response.
	 */
	public int head() throws IOException {
		int ret;
		URL url = new URL(mUrl);
		boolean isLocal = NetworkHelper.isLocalIpAddress(url);
		if (isLocal) {
			URLConnection connection = getDeviceDatabase().getRequestLocal(UrlBuilder.fromUrl(new URL(mUrl)), "HEAD", null, mHeaders);
			ret = connection.getResponseCode();
		} else {
			ret = new RemoteUrlLoader(mUrl, mHeaders).head().code();
		}
		return ret;
	}

	/**
	 * Same HEAD request as head(), but returns the value of the named response header instead of
	 * the status.
	 */
	public String head(String headerName) throws IOException {
		String ret;
		URL url = new URL(mUrl);
		boolean isLocal = NetworkHelper.isLocalIpAddress(url);
		if (isLocal) {
			URLConnection connection = getDeviceDatabase().getRequestLocal(UrlBuilder.fromUrl(new URL(mUrl)), "HEAD", null, mHeaders);
			ret = connection.getHeaderField(headerName);
		} else {
			ret = new RemoteUrlLoader(mUrl, mHeaders).head().header(headerName);
		}
		return ret;
	}

	public int put(byte[] bytes) throws IOException{
		int ret;
		URL url = new URL(mUrl);
		boolean isLocal = NetworkHelper.isLocalIpAddress(url);
		if (isLocal) {
			// The local router takes the body as a stream, so the array is wrapped; the remote
			// loader receives the raw array.
			InputStream inputStream = new ByteArrayInputStream(bytes);
			URLConnection connection = getDeviceDatabase().getRequestLocal(UrlBuilder.fromUrl(new URL(mUrl)), "PUT", inputStream, mHeaders);
			ret = connection.getResponseCode();
		} else {
			ret = new RemoteUrlLoader(mUrl, mHeaders).put(bytes).code();
		}
		return ret;
	}

	public int put(File file) throws IOException{
		int ret;
		URL url = new URL(mUrl);
		boolean isLocal = NetworkHelper.isLocalIpAddress(url);
		if (isLocal) {
			// Opening the file throws FileNotFoundException (an IOException) if it is missing,
			// before any request is made.
			InputStream inputStream = new FileInputStream(file);
			URLConnection connection = getDeviceDatabase().getRequestLocal(UrlBuilder.fromUrl(new URL(mUrl)), "PUT", inputStream, mHeaders);
			ret = connection.getResponseCode();
		} else {
			ret = new RemoteUrlLoader(mUrl, mHeaders).put(file).code();
		}
		return ret;
	}

	public int post (byte[] bytes) throws IOException {
		int ret;
		URL url = new URL(mUrl);
		boolean isLocal = NetworkHelper.isLocalIpAddress(url);
		if (isLocal) {
			InputStream inputStream = new ByteArrayInputStream(bytes);
			URLConnection connection = getDeviceDatabase().getRequestLocal(UrlBuilder.fromUrl(new URL(mUrl)), "POST", inputStream, mHeaders);
			ret = connection.getResponseCode();
		} else {
			ret = new RemoteUrlLoader(mUrl, mHeaders).post(bytes).code();
		}
		return ret;
	}

	/**
	 * Sends a POST with a zero-length body through the same local or remote routing as
	 * post(byte[]).
	 */
	public int post() throws IOException {
		byte[] empty = new byte[0];
		return post(empty);
	}

    /**
     * IOException subtype, so it propagates through every method here that declares IOException;
     * keeps the status code and message as separate fields for callers.
     */
    public static class HttpException extends IOException {

        private static final long serialVersionUID = -8862813792689834325L;

        private final int statusCode;

        private final String statusMessage;


        public HttpException(int statusCode, String statusMessage) {
            super(toLogMessage(statusCode, statusMessage));
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
        }

        public HttpException(int statusCode, String statusMessage, Throwable cause) {
            super(toLogMessage(statusCode, statusMessage), cause);
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
        }

        /**
         * Adds method, URL and body to the message but takes no cause.
         */
        public HttpException(int statusCode, String statusMessage, String method, String url, String body) {
            super(toLogMessage(statusCode, statusMessage, method, url, body));
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        /**
         * For example, status 404 with "Not Found" gives "UnSuccessful request: 404 ; Not Found".
         */
        private static String toLogMessage(int statusCode, String statusMessage) {
            return "UnSuccessful request: " + statusCode + " ; " + statusMessage;
        }

        /**
         * Extends the short form, e.g. "UnSuccessful request: 500 ; Error ; GET to /items ; body:
         * x".
         */
        private static String toLogMessage(int statusCode, String statusMessage, String method, String url, String body) {
            return toLogMessage(statusCode, statusMessage) + " ; " + method + " to " + url + " ; body: " + body;
        }
    }

}
