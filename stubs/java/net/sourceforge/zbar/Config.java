// Stand-in for zbar (not served; a native scanner): called members only. Decodes with zxing.
package net.sourceforge.zbar;

public final class Config {

    public static final int ENABLE = 0;
    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;

    private Config() {
    }
}
