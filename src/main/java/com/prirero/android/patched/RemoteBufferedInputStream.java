/*
 * Wraps a response body stream in a buffered stream that also carries the response's ETag and its
 * announced Content-length. The two factory methods read these from either an OkHttp Response or a
 * URLConnection. available() then reports that announced length instead of asking the wrapped
 * stream.
 */
package com.prirero.android.patched;

import com.couchbase.lite.router.URLConnection;
import com.prirero.android.helpers.CouchTyper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * BufferedInputStream wrapper that keeps the ETag and the Content-length of an OkHttp response
 * or of a URLConnection.
 */
public
class RemoteBufferedInputStream extends BufferedInputStream {

	public static
	RemoteBufferedInputStream fromResponse(Response response) throws IOException{
		String eTag = response.header(eTagHeader);
		// The header text is converted by CouchTyper.toInt, passing 0 as its second argument.
		int totalBytesToRead = CouchTyper.toInt(response.header(contentLengthHeader), 0);
		ResponseBody body = response.body();
		return new RemoteBufferedInputStream(body.byteStream(), eTag, totalBytesToRead);
	}

	public static
	RemoteBufferedInputStream fromURLConnection(URLConnection conn){
		String eTag = conn.getHeaderField(eTagHeader);
		int totalBytesToRead = CouchTyper.toInt(conn.getHeaderField(contentLengthHeader), 0);
		return new RemoteBufferedInputStream(conn.getResponseInputStream(), eTag, totalBytesToRead);
	}


	public static final String eTagHeader = "ETag";
	public static final String contentLengthHeader = "Content-length";

	final String eTag;
	final int totalBytesToRead;

	public RemoteBufferedInputStream(InputStream in, String eTag, int totalBytesToRead) {
		super(in);
		this.eTag = eTag;
		this.totalBytesToRead = totalBytesToRead;
	}

	public RemoteBufferedInputStream(InputStream in, int size, String eTag, int totalBytesToRead) {
		super(in, size);
		this.eTag = eTag;
		this.totalBytesToRead = totalBytesToRead;
	}

	/**
	 * Returns the length fixed at construction. It does not shrink as bytes are read, and it looks
	 * at neither the buffer nor the wrapped stream.
	 */
	@Override
	public synchronized int available() throws IOException {
		return totalBytesToRead;
	}

	public String getETag() {
		return eTag;
	}
}
