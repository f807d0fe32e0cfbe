/*
 * Card element config carrying a video URL, which Jackson fills from the JSON "url" property.
 */
package com.prirero.android.cardblock.elements.video;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementConfig;

public class VideoElementConfig extends CardElementConfig {

    @JsonProperty("url")
    private String url;

    private final static String VIDEO_URL_KEY = "url";


    public String getUrl() {
        return url;
    }

}
