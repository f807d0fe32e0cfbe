/*
 * Lets a type supply a map of values describing its next page.
 */
package com.prirero.android.models;

import java.util.Map;

public interface Paginatable {
    Map<String, Object> getNextPage();
}
