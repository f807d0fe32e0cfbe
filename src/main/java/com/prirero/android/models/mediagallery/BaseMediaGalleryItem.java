/*
 * Models one entry of a media gallery feed as read by Jackson. The "type" property picks the
 * concrete class: header, image or video. Any other or missing value falls back to this base
 * class. Because the type property is visible, it is also bound to the type field. Shared fields
 * hold the id, thumbnail, time, description, author and action buttons, and the next_page map lets
 * an item act as a pagination cursor through Paginatable.
 */
package com.prirero.android.models.mediagallery;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonValue;
import com.prirero.android.models.AppScriptButton;
import com.prirero.android.models.Paginatable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * visible = true lets the "type" value reach the type field as well as choose the subclass.
 * defaultImpl makes an unknown or absent type still yield a plain BaseMediaGalleryItem.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type",
    visible = true,
    defaultImpl = BaseMediaGalleryItem.class )
@JsonSubTypes({
    @JsonSubTypes.Type( name = "header", value = HeaderMediaGalleryItem.class ),
    @JsonSubTypes.Type( name = "image", value = ImageMediaGalleryItem.class ),
    @JsonSubTypes.Type( name = "video", value = VideoMediaGalleryItem.class )
})
public class BaseMediaGalleryItem implements Paginatable, Serializable {

  private static final long serialVersionUID = 271258833602629775L;

  // Wire names of the item kinds. toString carries @JsonValue, so each constant is serialized as
  // its lowercase string, which matches the names used in @JsonSubTypes.
  public enum Type {
    HEADER( "header" ),
    IMAGE( "image" ),
    VIDEO( "video" );

    private String value;

    Type( String value ) {
      this.value = value;
    }

    @JsonValue
    @Override
    public String toString() {
      return value;
    }
  }

  @JsonProperty( "id" )
  private String id;

  @JsonProperty( "type" )
  private Type type;

  @JsonProperty( "thumbnail" )
  private String thumbnail;

  @JsonProperty( "time" )
  private String time;

  @JsonProperty( "description" )
  private String description;

  @JsonProperty( "author" )
  private String author;

  @JsonProperty( "actions" )
  private List<AppScriptButton> actions;

  @JsonProperty( "next_page" )
  private Map<String, Object> nextPage;

  public String getId() {
    return id;
  }

  public Type getType() {
    return type;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public String getTime() {
    return time;
  }

  public String getDescription() {
    return description;
  }

  public String getAuthor() {
    return author;
  }

  public List<AppScriptButton> getActions() {
    return actions;
  }

  @Override
  public String toString() {
    return "BaseMediaGalleryItem{" +
        "id='" + id + '\'' +
        ", type=" + type +
        ", thumbnail='" + thumbnail + '\'' +
        ", time='" + time + '\'' +
        ", description='" + description + '\'' +
        ", author='" + author + '\'' +
        ", actions=" + actions +
        ", nextPage=" + nextPage +
        '}';
  }

  // Returns the raw next_page map that Paginatable callers use to request the following page. It
  // is null when the item carries none.
  @Override
  public Map<String, Object> getNextPage() {
    return nextPage;
  }

}
