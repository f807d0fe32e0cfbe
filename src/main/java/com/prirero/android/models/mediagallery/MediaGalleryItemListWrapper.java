/*
 * Serializable holder for a list of gallery items that may mix subclasses. Its no-argument
 * constructor and setter let it be built empty and filled later.
 */
package com.prirero.android.models.mediagallery;

import java.io.Serializable;
import java.util.List;

public class MediaGalleryItemListWrapper implements Serializable {

  private static final long serialVersionUID = 1357741856587775616L;

  private List<BaseMediaGalleryItem> list;

  public MediaGalleryItemListWrapper() {}

  public MediaGalleryItemListWrapper(List<BaseMediaGalleryItem> list) {
    this.list = list;
  }

  public List<BaseMediaGalleryItem> getList() {
    return list;
  }

  public void setList(List<BaseMediaGalleryItem> list) {
    this.list = list;
  }

}
