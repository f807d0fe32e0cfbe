/*
 * A row of a SpotManNavDoc that adds an is_in_nav_bar flag, read by Jackson and false when the key
 * is absent.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.navdoc.RowNavDoc;

public class SpotManRowNavDoc extends RowNavDoc {
    private static final long serialVersionUID = -3526082904370727611L;

    @JsonProperty("is_in_nav_bar")
    private boolean inNavBar;

    public boolean isInNavBar() {
        return inNavBar;
    }
}
