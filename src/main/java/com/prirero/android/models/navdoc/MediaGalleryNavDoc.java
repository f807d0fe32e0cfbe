/*
 * NavDoc marking a media gallery screen. It adds no fields of its own.
 */
package com.prirero.android.models.navdoc;

public class MediaGalleryNavDoc extends NavDoc {

  private static final long serialVersionUID = -8500054014444888969L;

}
