/*
 * Adds an expand flag, a page key and a session row type string to the base row fields.
 */
package com.prirero.android.ui.inflaters.rowinfo;

public class BaseSessionRowInfo extends BaseRowInfo {

    private static final long serialVersionUID = -2293825547664004228L;
    public boolean expand;
    public String pageKey;
    public String sessionRowType;
}
