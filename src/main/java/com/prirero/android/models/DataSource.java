/*
 * Holds one JSON-configured description of where and how to fetch data, which Jackson reads
 * straight into the annotated fields because getter and setter detection is switched off. Most of
 * the configuration lives in the source value, which may be a single map or a list of maps.
 * Accessors such as getView, getList and getDesignDoc read keys from its first element through
 * getSource1stElement and getSourceMapping. A few values, such as doc id and params, can be set
 * both at top level and inside the source, and the top-level value wins. The type string is turned
 * into the Type enum on every call.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.ReloadTriggers;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class describes how to get data.
 */
@JsonAutoDetect(setterVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class DataSource implements Serializable {

	protected static final String TAG = DataSource.class.getSimpleName();

	private static final long serialVersionUID = -2338938507426481666L;

	/**
	 * Defaults to true, so a JSON object without an enabled key yields an enabled source.
	 */
	@JsonProperty("enabled")
	protected boolean enabled = true;

	@JsonProperty("camera")
	Map<String, Object> mCamera;

	@JsonProperty("default")
	String mDefaultItem;

	@JsonProperty("doc_id")
	String mDocId;

	@JsonProperty("headers")
	Map<String, Object> mHeaders;

	@JsonProperty("library")
	Map<String, Object> mLibrary;

	@JsonProperty("params")
	Map<String, Object> mParams;

	@JsonProperty("qr")
	Map<String, Object> mQR;

	@JsonProperty("reload_on")
	Map<String, Object> mReloadOn;

	/**
	 * Kept as a raw Object because the JSON may give either a single object or a list;
	 * isSourceList tells which one was read.
	 */
	@JsonProperty("source")
	Object mSource;

	@JsonProperty("type")
	String mType;

	@JsonProperty("url")
	String mUrl;

	@JsonProperty("webview")
	Map<String, Object> mWebview;

	@JsonProperty("raw_response")
	boolean mRawResponse;

	@JsonProperty("force_render_response")
	boolean mShouldRenderResponse;

	/**
	 * The source types
	 */
	public enum Type {
		JavaScript("javascript"), Couch("couch"), Enum("enum"), URL("url"), UNDEFINED("");

		private final String mType;

		private Type(String type) {
			this.mType = type;
		}

		/**
		 * Matches each constant's string case-insensitively. A null input gives null and a string
		 * that matches nothing gives UNDEFINED, so a comparison against a specific constant is
		 * false in both cases.
		 */
		public static Type fromString(String src) {
			if (null != src) {
				for (Type t : Type.values()) {
					if (t.mType.equalsIgnoreCase(src)) {
						return t;
					}
				}
				return UNDEFINED;
			}
			return null;
		}
	}

	/**
	 * True if this datasource should be enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The primitive flag is boxed and passed to CouchTyper.toBoolean with false as the fallback
	 * value.
	 */
	public boolean shouldRenderResponse() {
		return CouchTyper.toBoolean(Boolean.valueOf(mShouldRenderResponse), false);
	}

	public Map<String, Object> getCamera() {
		return mCamera;
	}

	public String getDefault() {
		return mDefaultItem;
	}

	public String getDesignDoc() {
		return (String) getSourceMapping().get("design_doc");
	}

	/**
	 * A top-level doc_id takes precedence; doc_id is looked up in the first source element only
	 * when the top-level value is null.
	 */
	public String getDocId() {
		return mDocId != null ? mDocId : (String) getSourceMapping().get("doc_id");
	}

	public String getMethod() {
		return (String) getSourceMapping().get("method");
	}

	/**
	 * Returns an immutable empty map when the source has no body, so callers can iterate without a
	 * null check but must not add entries to the result.
	 */
	public Map<String, Object> getBody() {
		Map<String, Object> body = (Map<String, Object>) getSourceMapping().get("body");
		return body != null ? body : Collections.<String, Object> emptyMap();
	}

	public Map<String, String> getSourceHeaders() {
		Map<String, String> sourceHeaders = (Map<String, String>) getSourceMapping().get("headers");
		return null != sourceHeaders ? sourceHeaders : Collections.<String, String> emptyMap();
	}

	/**
	 * Unlike the mapping getters, these read getSource1stElement directly rather than going
	 * through getSourceMapping, and convert the value with CouchTyper.toString.
	 */
	public String getSourceUrl() {
		return CouchTyper.toString(getSource1stElement().get("url"));
	}

	public String getJsPath() {
		return CouchTyper.toString(getSource1stElement().get("path"));
	}

	@JsonIgnore
	public AppScriptInfo getAppScriptInfo() {
		// Pairs the source's path with the params resolved by getParams, so the params follow the
		// same precedence as that method.
		return AppScriptInfo.fromPathAndParams(getJsPath(), getParams());
	}

	public String getRemoteDbName() {
		return CouchTyper.toString(getSource1stElement().get("db"));
	}

	public String getRemoteDbUrl() {
		return CouchTyper.toString(getSource1stElement().get("db_url"));
	}

	public Map<String, Object> getHeaders() {
		return mHeaders;
	}

	public Map<String, Object> getLibrary() {
		return mLibrary;
	}

	public String getList() {
		return (String) getSourceMapping().get("list");
	}

	public String getMapping(String name) {
		return (String) getSourceMapping().get(name);
	}

	/**
	 * Lookup order is top-level params, then params inside the first source element, then a new
	 * empty HashMap. The fallback map is created anew on each call, so entries put into it are not
	 * kept.
	 */
	public Map<String, Object> getParams() {
		return mParams != null ? mParams : getSourceMapping().get("params") != null ? (Map<String, Object>) getSourceMapping()
				.get("params") : new HashMap<String, Object>();
	}

	/**
	 * Reads qr.mapping.<name>; the result is null when there is no qr block, no mapping inside it,
	 * or no such key.
	 */
	public String getQRMapping(String name) {
		String result = null;
		if (mQR != null) {
			Map<String, Object> mapping = (Map<String, Object>) mQR.get("mapping");
			if (mapping != null)
				result = (String) mapping.get(name);
		}
		return result;
	}

	/**
	 * Builds a new ReloadTriggers from the raw reload_on map each time it is called.
	 */
	public ReloadTriggers getReloadTriggers() {
		return new ReloadTriggers(mReloadOn);
	}

	public Map<String, Object> getReloadOn() {
		return mReloadOn;
	}

	public String getShow() {
		return (String) getSourceMapping().get("show");
	}

	public Object getSource() {
		return mSource;
	}

	public List<Map<String, Object>> getSourceAsList() {
		List<Map<String, Object>> list = CouchTyper.toList(mSource);
		return list;
	}

	/**
	 * Gets the first element in the source. If the source is not wrapped in a list or array it is treated as the first and only element.
	 * 
	 * @see #getSourceMapping()
	 * 
	 * @return The first element in the source
	 */
	public Map<String, Object> getSource1stElement() {
		Map<String, Object> element = CouchTyper.toSingleElement(mSource);
		return element;
	}

	/**
	 * True if the source is a list.
	 */
	public boolean isSourceList() {
		return mSource instanceof List<?>;
	}

	/**
	 * Gets the first element or empty if no source is defined. If the source is not wrapped in a list or array it is treated as the first and only element.
	 * 
	 * @see #getSource1stElement()
	 * 
	 * @return The first element in the mapping or an empty mapping if no mapping exists.
	 */
	public Map<String, Object> getSourceMapping() {
		// Swaps a null first element for an immutable empty map, which lets the key getters above
		// call get without a null check.
		Map<String, Object> sourceMap = getSource1stElement();
		return sourceMap != null ? sourceMap : Collections.<String, Object> emptyMap();
	}

	public String getUrl() {
		return mUrl;
	}

	public String getView() {
		return (String) getSourceMapping().get("view");
	}

	public Map<String, Object> getWebviewHeaders() {
		Map<String, Object> headers = null;
		// The cast sits inside the try, so a headers value that is not a map is swallowed and null
		// is returned, the same result as when there is no webview block.
		try {
			headers = mWebview == null ? null : (Map<String, Object>) mWebview.get("headers");
		} catch (Exception e) {
			// do nothing
		}
		return headers;
	}

	public String getWebviewHeight() {
		return mWebview == null ? null : (String) mWebview.get("height");
	}

	public String getWebviewHeightPhone() {
		return mWebview == null ? null : (String) mWebview.get("height_iPhone");
	}

	public String getWebviewHeightTablet() {
		return mWebview == null ? null : (String) mWebview.get("height_iPad");
	}

	public String getWebviewSource() {
		String source = null;
		String fullUrl = null;
		if (mWebview != null) {
			source = (String) mWebview.get("source");
			fullUrl = (String) mWebview.get("url");
			// An explicit webview source wins; the webview url is used only when source is absent.
			source = source == null ? fullUrl : source;
		}
		return source;
	}

	public String getWebviewPosition() {
		return mWebview == null ? null : (String) mWebview.get("position");
	}

	public boolean hasQRCode() {
		return mQR != null;
	}

	public boolean hasWebview() {
		return mWebview != null;
	}

	public boolean isCouchSource() {
		// A null type makes fromString return null, so both this check and isEnumSource are false
		// for it.
		return Type.fromString(mType) == Type.Couch;
	}

	public boolean isEnumSource() {
		return Type.fromString(mType) == Type.Enum;
	}

	public Type getSourceType() {
		return Type.fromString(mType);
	}

	public boolean isRawResponse() {
		return mRawResponse;
	}

	public boolean isRawDocument() {
		// True only for a plain document fetch. For example, a source with doc_id set and no show
		// or list key gives true, while adding a show key gives false.
		return getShow() == null && getList() == null && getDocId() != null;
	}

	@Override
	public int hashCode() {
		// The enabled, raw_response and force_render_response flags are left out here and in
		// equals, so sources that differ only in those flags are equal and hash alike.
		return Objects.hashCode(mCamera, mDefaultItem, mDocId, mHeaders, mLibrary, mParams, mQR, mReloadOn, mSource, mType, mUrl, mWebview);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof DataSource)) {
			return false;
		}
		DataSource other = (DataSource) obj;
		return Objects.equal(mCamera, other.mCamera) && Objects.equal(mDefaultItem, other.mDefaultItem) && Objects.equal(mDocId, other.mDocId)
				&& Objects.equal(mHeaders, other.mHeaders) && Objects.equal(mLibrary, other.mLibrary) && Objects.equal(mParams, other.mParams)
				&& Objects.equal(mQR, other.mQR) && Objects.equal(mReloadOn, other.mReloadOn) && Objects.equal(mSource, other.mSource)
				&& Objects.equal(mType, other.mType) && Objects.equal(mUrl, other.mUrl) && Objects.equal(mWebview, other.mWebview);
	}

	@Override
	public String toString() {
		// Null fields are dropped from the output, and enabled and the two response flags are
		// never printed.
		return MoreObjects.toStringHelper(this).add("mSource", mSource).add("camera", mCamera).add("mDefaultItem", mDefaultItem).add("mDocId", mDocId)
				.add("mHeaders", mHeaders).add("mLibrary", mLibrary).add("mParams", mParams).add("mQR", mQR).add("mReloadOn", mReloadOn)
				.add("mType", mType).add("mUrl", mUrl).add("mWebview", mWebview).omitNullValues().toString();
	}

}
