// Stand-in for zbar (not served; a native scanner): called members only. Decodes with zxing.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner {

    private SymbolSet results = new SymbolSet();

    public ImageScanner() {
    }

    /**
     * Density settings are accepted; zxing always reads the whole frame.
     */
    public void setConfig(int symbology, int config, int value) {
    }

    /**
     * Scans the frame and returns how many symbols were found (0 or 1).
     */
    public int scanImage(Image image) {
        results = new SymbolSet();
        byte[] data = image.getData();
        if (data == null || data.length < image.getWidth() * image.getHeight()) {
            return 0;
        }
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, image.getWidth(), image.getHeight(), 0, 0,
                            image.getWidth(), image.getHeight(), false))));
            results.add(new Symbol(result.getText()));
        } catch (NotFoundException e) {
            // no symbol in this frame
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
