/*
 * Maps scale-mode strings to ImageView scale types, with UNDEFINED as the fallback that uses
 * FIT_CENTER.
 */
package com.prirero.android.ui.elements.gif;

import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public enum ScaleMode {
    FILL("fill", ScaleType.FIT_XY),
    ASPECT_FIT("aspect_fit", ScaleType.FIT_CENTER),
    ASPECT_FILL("aspect_fill", ScaleType.CENTER_CROP),
    CENTER("center", ScaleType.CENTER_INSIDE),
    UNDEFINED("", ScaleType.FIT_CENTER);


    final String value;
    final ScaleType imageViewScaleType;

    ScaleMode(String value, ScaleType imageViewScaleType) {
        this.value = value;
        this.imageViewScaleType = imageViewScaleType;
    }

    public String value(){
        return value;
    }

    public ScaleType getImageViewScaleType(){
        return imageViewScaleType;
    }

    /**
     * Matching is exact and case-sensitive, so null, "Fill" or any unknown string returns
     * UNDEFINED, as does "" by direct match.
     */
    public static ScaleMode fromString(String value){
        for(ScaleMode v : values()){
            if(v.value().equals(value)) return v;
        }
        return UNDEFINED;
    }
}
