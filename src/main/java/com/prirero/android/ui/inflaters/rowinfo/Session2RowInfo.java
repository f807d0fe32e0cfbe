/*
 * Second session row variant: adds tag text and colours, start and end texts, a full-line title, a
 * registered text and a nullable end-date-hidden flag.
 */
package com.prirero.android.ui.inflaters.rowinfo;

public class Session2RowInfo extends BaseSessionRowInfo {

	private static final long serialVersionUID = -1204500760091969706L;
	public String tagColor;
	public String tag;
	public String end;
	public String tagFontColor;
	public String start;
	public String fullLineTitle;
	public String registered;
	public Boolean endDateHidden;
}
