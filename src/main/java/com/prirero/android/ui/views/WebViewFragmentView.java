/*
 * Shows one pooled web view for a nav document. setupViews renders the URL and header templates
 * through Mustache and asks the shared pool for a web view, using the url, the headers, the cache
 * flag and a container id. It stores the rendered url, attaches the view to the holder's container
 * and sets up the toolbar. The constructor only builds the holder, so getWebView returns null and
 * the JavaScript methods need a web view until setupViews has run.
 */
package com.prirero.android.ui.views;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.fragments.WebViewNavFragment;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.elements.PrireRoWebView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.WebViewPool;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragmentView extends NavFragmentView<WebViewNavDoc, WebViewNavFragment> {

	/**
	 * Static, so every instance of this class asks the same pool for its web views.
	 */
	protected static final WebViewPool mWebViewPool = WebViewPool.getInstance();

    class WebViewHolder extends NavFragmentViewHolder {

		protected PrireRoWebView webview;
		protected final ViewGroup container;

		public WebViewHolder(View view) {
			super(view);
			container = view.findViewById(R.id.webview_container);
		}

	}

	/**
	 * Holds the rendered URL from setupViews; it is null before that.
	 */
	protected String url;

	protected WebViewHolder webViewHolder;
	/**
	 * An optional container whose id replaces R.id.nav_container in the pool request; it takes
	 * effect only if set before setupViews.
	 */
	private ViewGroup fragmentViewContainer;

	public WebViewFragmentView(WebViewNavFragment fragment, WebViewNavDoc navDoc,
			View view) {
		super(fragment, navDoc, view);
		webViewHolder = new WebViewHolder(view);
	}

	@Override
	public NavFragmentViewHolder getViewHolder() {
		return webViewHolder;
	}
	
	@Override
	public void setupViews() {
        final RenderValues rv = new RenderValues();
		// This local url shadows the field; it is saved to the field through setUrl once the pool
		// has returned a view.
		final String url = MustacheHelper.execute(getNavDoc().getUrl(), rv);
		// headers
        final Map<String, Object> headerObjs = getNavDoc().getRequestHeaders();
        final Map<String, String> headers;

		// The header map is rendered key by key; a missing map passes null headers to the pool.
		if (headerObjs != null) {
			headers = new HashMap<>(headerObjs.size());
			for (Map.Entry<String, Object> entry : headerObjs.entrySet()) {
				headers.put(MustacheHelper.execute(entry.getKey(), rv),
						MustacheHelper.execute(String.valueOf(entry.getValue()), rv));
			}
		} else {
			headers = null;
		}
		// With no fragmentViewContainer set, the default nav container id is used.
		int containerId = fragmentViewContainer != null ? fragmentViewContainer.getId() : R.id.nav_container;
		final PrireRoWebView webview = mWebViewPool.getWebView(getFragment().getActivity(), url, headers, shouldCache(), containerId);
		setUrl(url);

		final ViewGroup.LayoutParams layoutParams =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		webview.setLayoutParams(layoutParams);
		webViewHolder.container.addView(webview);
		// loadJs and the listener setter do nothing until this field is assigned.
		webViewHolder.webview = webview;
		setupToolBar();
	}

	@Override
	protected void themeViews() {
		super.themeViews();
		themeToolBar();
	}

	@Override
	public void reThemeViews() {
		super.reThemeViews();
	}

	public String getUrl() {
		return url;
	}

	public PrireRoWebView getWebView() {
		return webViewHolder.webview;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadJs() {
		if (webViewHolder.webview != null) {
			setWebViewActive();
			final String onload = getNavDoc().getOnLoadJs();
			final String willAppear = getNavDoc().getWillAppearJs();
			final String didAppear = getNavDoc().getDidAppearJs();

			webViewHolder.webview.getSettings().setJavaScriptEnabled(true);
			webViewHolder.webview.setOnLoadJs(onload);
			webViewHolder.webview.setWillAppearJs(willAppear);
			webViewHolder.webview.setDidAppearJs(didAppear);

			if (webViewHolder.webview.isPageLoaded()) {
				webViewHolder.webview.loadInitialJavascript();
			}
		}
	}

	/**
	 * Requires a web view; runs the will-disappear script before the did-disappear script and
	 * skips either one when it is null.
	 */
	public void releaseJs() {
		final String willDisappear = getNavDoc().getWillDisappearJs();
		final String didDisappear = getNavDoc().getDidDisappearJs();

		if (willDisappear != null) {
			webViewHolder.webview.loadJavascript(willDisappear);
		}

		if (didDisappear != null) {
			webViewHolder.webview.loadJavascript(didDisappear);
		}
	}

	/**
	 * If no web view exists yet, the listener is dropped.
	 */
	public void setOnUrlRequestedListener(PrireRoWebView.WebViewPageListener listener) {
		if (webViewHolder.webview != null) {
			webViewHolder.webview.setOnUrlRequestedListener(listener);
		}
	}

	/**
	 * Both active-state setters require setupViews to have run first.
	 */
	public void setWebViewActive() {
		webViewHolder.webview.setActive(true);
	}

	public void setWebViewInactive() {
		webViewHolder.webview.setActive(false);
	}

	protected void setUrl(String url) {
		this.url = url;
	}

	/**
	 * False when there is no nav document, so nothing is cached.
	 */
	protected boolean shouldCache() {
		return getNavDoc() != null && getNavDoc().shouldCache();
	}

	public void setFragmentViewContainer(ViewGroup fragmentViewContainer) {
		this.fragmentViewContainer = fragmentViewContainer;
	}
}
