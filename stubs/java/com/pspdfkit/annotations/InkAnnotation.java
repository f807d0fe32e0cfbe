// Stand-in for the PDF SDK's annotation model (not served): called members only.
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class InkAnnotation extends Annotation {

    private final List<List<PointF>> lines = new ArrayList<>();

    public InkAnnotation(int pageIndex) {
        super(AnnotationType.INK, pageIndex);
    }

    @NonNull
    public List<List<PointF>> getLines() { return new ArrayList<>(lines); }

    public void setLines(@NonNull List<List<PointF>> lines) {
        this.lines.clear();
        for (List<PointF> line : lines) this.lines.add(new ArrayList<>(line));
    }

    public float getLineWidth() { return getBorderWidth(); }

    public void setLineWidth(float lineWidth) { setBorderWidth(lineWidth); }

    @Override
    Annotation copyProperties() {
        InkAnnotation copy = new InkAnnotation(pageIndex);
        copy.setLines(lines);
        return copy;
    }
}
