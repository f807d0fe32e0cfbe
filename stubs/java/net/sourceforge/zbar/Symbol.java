// Stand-in for zbar (not served; a native scanner): called members only. Decodes with zxing.
package net.sourceforge.zbar;

public class Symbol {

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
