/*
 * First session row variant: adds tag text with tag, title and border colours, a track indicator
 * colour, a start text and a registered text.
 */
package com.prirero.android.ui.inflaters.rowinfo;

public class SessionRowInfo extends BaseSessionRowInfo {

	private static final long serialVersionUID = -7715658411919219621L;
	public String tag;
	public String trackIndicatorColor;
	public String start;
	public String tagColor;
	public String tagTitleColor;
	public String registered;
	public String tagBorderColor;
}
