/*
 * An image entry of the media gallery, whose address Jackson fills from the JSON field "url".
 */
package com.prirero.android.models.mediagallery;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ImageMediaGalleryItem extends BaseMediaGalleryItem {

  private static final long serialVersionUID = 3094480311925516073L;

  @JsonProperty( "url" )
  private String url;

  public String getUrl() {
    return url;
  }
}
