// Stand-in for zbar (not served; a native scanner): called members only. Decodes with zxing.
package net.sourceforge.zbar;

/**
 * A greyscale ("Y800") frame: the first width*height bytes are luminance.
 */
public class Image {

    private final int width;
    private final int height;
    private final String format;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormat() {
        return format;
    }
}
