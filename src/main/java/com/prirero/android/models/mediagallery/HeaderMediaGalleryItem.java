/*
 * Gallery item of type "header" that adds a title, bound from the JSON title property, to the
 * shared item fields.
 */
package com.prirero.android.models.mediagallery;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HeaderMediaGalleryItem extends BaseMediaGalleryItem {

  private static final long serialVersionUID = -8756032088199070078L;

  @JsonProperty( "title" )
  private String title;

  public String getTitle() {
    return title;
  }

}
