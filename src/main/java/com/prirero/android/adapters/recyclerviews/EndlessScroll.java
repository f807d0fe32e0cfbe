/*
 * Contract for a list that reports whether it is busy and loads more items using extra navigation
 * data.
 */
package com.prirero.android.adapters.recyclerviews;

import java.util.Map;

public interface EndlessScroll {
    boolean isBusy();
    void loadMore(Map<String, Object> extraNavdocData);
}
