// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.datastructures;

import java.util.Date;

/** A date that cannot be changed after creation. */
public class ImmutableDate extends Date {
    public ImmutableDate(Date date) {
        super(date.getTime());
    }

    @Override
    public void setTime(long time) {
        throw new UnsupportedOperationException("ImmutableDate");
    }
}
