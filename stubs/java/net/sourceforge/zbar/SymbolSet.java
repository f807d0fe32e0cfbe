// Stand-in for zbar (not served; a native scanner): called members only. Decodes with zxing.
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {

    private final List<Symbol> symbols = new ArrayList<>();

    void add(Symbol symbol) {
        symbols.add(symbol);
    }

    public int size() {
        return symbols.size();
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
