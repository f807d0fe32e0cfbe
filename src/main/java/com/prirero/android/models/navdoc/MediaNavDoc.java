/*
 * HTTP NavDoc for a media item. It holds a media URL, a title, and an autoplay switch that can
 * also be set in code.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

public class MediaNavDoc extends HttpNavDoc {

  private static final long serialVersionUID = 4715096336117961217L;

  @JsonProperty( "media_url" )
  private String mediaUrl;

  @JsonProperty( "media_url_android" )
  private String mediaUrlAndroid;

  @JsonProperty( "media_title" )
  private String mediaTitle;

  /**
   * Starts playing the media when the view is ready
   */
  @JsonProperty( "autoplay" )
  private boolean autoPlay;

  /**
   * Prefers media_url_android when it is non-empty, otherwise returns media_url. For example, ""
   * and "x" give "x", and two nulls give null.
   */
  public String getMediaUrl() {
    return !Strings.isNullOrEmpty( mediaUrlAndroid ) ? mediaUrlAndroid : mediaUrl;
  }

  public String getMediaTitle() {
    return mediaTitle;
  }

  public boolean isAutoPlay() {
    return autoPlay;
  }

  public void setAutoPlay( boolean autoPlay ) {
    this.autoPlay = autoPlay;
  }

}
