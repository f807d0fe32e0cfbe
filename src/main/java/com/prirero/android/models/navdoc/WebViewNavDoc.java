/*
 * Extends the HTTP document with JavaScript snippets for page load and four appear and disappear
 * points, plus redirect and scroll flags, all read from JSON. Each boolean snippet getter reports
 * only whether its snippet was present.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WebViewNavDoc extends HttpNavDoc {

	private static final long serialVersionUID = -7182185940273921571L;

    @JsonProperty("onloadjs")
	private String onLoadJs;

    @JsonProperty("willappearjs")
	private String willAppearJs;

    @JsonProperty("willdisappearjs")
	private String willDisappearJs;

    @JsonProperty("didappearjs")
	private String didAppearJs;

    @JsonProperty("diddisappearjs")
	private String didDisappearJs;

    /**
     * A primitive field, so it is false when the key is absent.
     */
    @JsonProperty("webview_redirect_allowed")
	private boolean webviewRedirectAllowed;

    /**
     * Stays false unless the JSON sets it to true.
     */
    @JsonProperty("scroll_enabled")
    private boolean scrollEnabled = false;

    public WebViewNavDoc() {
    }

    public boolean getWebviewRedirectAllowed() {
        return webviewRedirectAllowed;
    }

    public String getOnLoadJs() {
		return onLoadJs;
	}

    public boolean getWillAppear() {
        // Checks only for non-null, so an empty snippet string still counts as present; the three
        // getters below follow the same rule.
        return willAppearJs != null;
    }

	public String getWillAppearJs() {
		return willAppearJs;
	}

	public boolean getWillDisappear() {
		return willDisappearJs != null;
	}

	public String getWillDisappearJs() {
		return willDisappearJs;
	}

	public boolean getDidAppear() {
		return didAppearJs != null;
	}

	public String getDidAppearJs() {
		return didAppearJs;
	}

	public boolean getDidDisappear() {
		return didDisappearJs != null;
	}

	public String getDidDisappearJs() {
		return didDisappearJs;
	}

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }
}
