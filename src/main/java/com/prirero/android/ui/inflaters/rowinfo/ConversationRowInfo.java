/*
 * Row data for one conversation message, built on RowInfo rather than BaseRowInfo, so it carries
 * no title, subtitle or image fields from there.
 */
package com.prirero.android.ui.inflaters.rowinfo;

public class ConversationRowInfo extends RowInfo {
	private static final long serialVersionUID = -5615889567293919111L;

	public String id; 
	public String conversationId;
	public String fpOwner;
	public String body;
	public boolean sending;
	public String status;
	public String img;
	public String time;

    public long timestampSeconds;
}
