/*
 * A shared RenderValues subclass reached only through the static instance field, because both
 * constructors are private.
 */
package com.prirero.android.utils;

import java.util.Map;

public class DoNotRenderValues extends RenderValues {

    public static DoNotRenderValues instance = new DoNotRenderValues();

    private DoNotRenderValues() {
        super();
    }
    
    private DoNotRenderValues(Map<String, ?> initialMap) {
        super();
    }

}
