/*
 * Wraps a theme JSON tree and resolves the style directives for a nav, a list row or a block. It
 * collects JSON nodes from general to specific and hands them to Themer for merging. The
 * constructor takes the fonts, layouts and navs sections with path, so a missing section becomes a
 * MissingNode rather than null. Font file paths are looked up by selector and run through
 * Mustache.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.prirero.android.NavFragmentType;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockType;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.List;

public class EventTheme {

	protected JsonNode mLayouts;
	protected JsonNode mNavs;
	protected JsonNode mFonts;
	protected boolean mBundledTheme = false;

	public EventTheme(JsonNode n, boolean isBundled) {
		mBundledTheme = isBundled;
		mFonts = n.path("fonts");
		mLayouts = n.path("layouts");
		mNavs = n.path("navs");
	}

	public JsonNode getDefault() {
		return mLayouts;
	}

	/**
	 * A null nav gives a MissingNode. Otherwise the nodes are added in this order: the theme
	 * layouts, the nav-type section, the section for this nav's id, then the database override
	 * when present.
	 */
	public JsonNode getNav(NavDoc navDoc) {
		if (navDoc == null) {
			return MissingNode.getInstance();
		}
		// list of nodes with increasing levels of specialization
		List<JsonNode> results = new ArrayList<JsonNode>();
		NavFragmentType navFragmentType = navDoc.getNavType();
		// start with theme default
		results.add(mLayouts);
		// then this nav's mapped layout type
		if (mNavs != null) {
			results.add(mNavs.path(navFragmentType.getNavString()));
			// then the specific nav's theme overrides
			results.add(mNavs.path(navDoc.getId()));
		}
		// then the database nav override
		if (navDoc.getNavThemeOverride() != null) {
			results.add(navDoc.getNavThemeOverride());
		}
		return Themer.mergeItems(results);
	}

	public JsonNode getNav(String navId) {
		// Merges only the layouts with the section for this id, skipping the nav-type section and
		// any override.
		return Themer.merge(mLayouts, mNavs.path(navId));
	}

	/**
	 * Starts from the list_row section of navDirectives, adds the section named by the row type
	 * when one is given, then the row overrides. getBlock follows the same steps, using the
	 * block's type string instead.
	 */
	public JsonNode getRow(RowRenderType rowNavType, JsonNode navDirectives, JsonNode rowOverrideDirectives) {

		List<JsonNode> results = new ArrayList<>();
		results.add(navDirectives.path("list_row"));
		if (rowNavType != null) {
			results.add(navDirectives.path(rowNavType.getRowType()));
		}
		results.add(rowOverrideDirectives);
		return Themer.mergeItems(results);
	}

	public JsonNode getBlock(BlockType blockType, JsonNode navDirectives, JsonNode rowOverrideDirectives) {

		List<JsonNode> results = new ArrayList<>();
		results.add(navDirectives.path("list_row"));
		if (blockType != null) {
			results.add(navDirectives.path(blockType.getTypeString()));
		}
		results.add(rowOverrideDirectives);
		return Themer.mergeItems(results);
	}

	public boolean isBundled() {
		return mBundledTheme;
	}

	public String getFontFilePath(Themer.ThemeFontSelector selector) {
		RenderValues rv = new RenderValues();
		// The font entry's text is rendered as a Mustache template with a fresh, empty
		// RenderValues.
		return MustacheHelper.execute(mFonts.path(selector.getFile()).asText(), rv);
	}

}
