/*
 * Holds raw image bytes together with their width and height in final fields.
 */
package com.pspdfkit.framework;

final public class ImageData {
  public final byte data[];
  public final int width;
  public final int height;

  ImageData(byte data[], int width, int height) {
    this.data = data;
    this.width = width;
    this.height = height;
  }
}
