package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A nav doc of type "ar_nav" (augmented reality). No screen shows it; it is read so that a list
 * of nav docs holding one still loads.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class ArNavDoc extends NavDoc {

    private static final long serialVersionUID = -2261734650286107349L;

    /**
     * Jackson creates the nav doc through this no-argument constructor.
     */
    public ArNavDoc() {
    }
}
