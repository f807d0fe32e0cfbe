/*
 * Block content that adds an image URL, bound from the JSON property image_url, to the members
 * inherited from BlockContent.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EmptyStateContent extends BlockContent {

    private static final long serialVersionUID = -8597541485805392128L;

    @JsonProperty("image_url")
    private String imageUrl;


    public String getImageUrl() {
        return imageUrl;
    }

}
