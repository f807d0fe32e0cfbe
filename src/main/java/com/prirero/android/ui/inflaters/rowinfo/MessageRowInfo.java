/*
 * Adds body, status and time texts to the base row fields.
 */
package com.prirero.android.ui.inflaters.rowinfo;

public class MessageRowInfo extends BaseRowInfo {

	public String body;
	public String status;
	public String time;

    public MessageRowInfo() {
        super();
    }
}
