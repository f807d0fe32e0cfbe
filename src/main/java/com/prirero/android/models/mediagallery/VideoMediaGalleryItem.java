/*
 * Gallery item of type "video" that carries a list of typed sources, with a lookup that picks the
 * MP4 one.
 */
package com.prirero.android.models.mediagallery;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class VideoMediaGalleryItem extends BaseMediaGalleryItem {

  public static final String MP4_TYPE = "video/mp4";

  private static final long serialVersionUID = -7751974567642928812L;

  @JsonProperty( "sources" )
  private List<VideoSource> sources;

  public List<VideoSource> getSources() {
    return sources;
  }

  /**
   * Returns the first source whose type equals "video/mp4" ignoring case, so "VIDEO/MP4" also
   * matches. It returns null when sources is null, empty or has no MP4 entry.
   */
  public VideoSource getMp4Source() {
    if ( sources == null || sources.isEmpty() ) {
      return null;
    }
    for ( VideoSource source : sources ) {
      if ( MP4_TYPE.equalsIgnoreCase( source.getType() ) ) {
        return source;
      }
    }

    return null;
  }

  /**
   * One playable variant of the video: a MIME-style type string and the source location.
   */
  public static class VideoSource implements Serializable {

    private static final long serialVersionUID = 6618185703793512311L;

    @JsonProperty( "type" )
    private String type;

    @JsonProperty( "source" )
    private String source;

    public String getType() {
      return type;
    }

    public String getSource() {
      return source;
    }
  }
}
