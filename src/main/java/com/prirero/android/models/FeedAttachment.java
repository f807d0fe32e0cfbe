/*
 * Read-only JSON model of a feed attachment, holding an icon URL, a title, a subtitle and an
 * AppScriptInfo action; Jackson fills the annotated fields and callers read them through getters.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class FeedAttachment implements Serializable {

	private static final long serialVersionUID = -6157895356849962323L;

	@JsonProperty("icon_url")
	String iconUrl;

	@JsonProperty("title")
	String title;

	@JsonProperty("subtitle")
	String subtitle;

	@JsonProperty("action")
	AppScriptInfo action;

	public String getIconUrl() {
		return iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public AppScriptInfo getAction() {
		return action;
	}

}
