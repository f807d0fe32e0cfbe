/*
 * Adds a position text to the base row fields and to their string form.
 */
package com.prirero.android.ui.inflaters.rowinfo;

import android.support.annotation.NonNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

public class PersonRowInfo extends BaseRowInfo {

	public String position;

    public PersonRowInfo() {
        super();
    }

    @NonNull
    @Override
    protected MoreObjects.ToStringHelper getStringHelper() {
        // Strings.emptyToNull turns an empty position into null, so omitNullValues in toString
        // drops it; e.g. position "" prints nothing, while "Chair" prints position=Chair.
        return super.getStringHelper()
                .add("position", Strings.emptyToNull(position))
                ;
    }
}
