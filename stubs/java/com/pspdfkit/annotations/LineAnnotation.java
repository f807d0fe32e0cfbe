// Stand-in for the PDF SDK's annotation model (not served): called members only.
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

public class LineAnnotation extends BaseLineAnnotation {

    private Pair<PointF, PointF> points;
    private Pair<LineEndType, LineEndType> lineEnds = new Pair<>(LineEndType.NONE, LineEndType.NONE);

    public LineAnnotation(int pageIndex, @NonNull PointF start, @NonNull PointF end) {
        super(AnnotationType.LINE, pageIndex);
        setPoints(start, end);
    }

    @NonNull
    public Pair<PointF, PointF> getPoints() { return points; }

    public void setPoints(@NonNull PointF start, @NonNull PointF end) {
        points = new Pair<>(new PointF(start.x, start.y), new PointF(end.x, end.y));
        boundingBox.set(Math.min(start.x, end.x), Math.max(start.y, end.y), Math.max(start.x, end.x), Math.min(start.y, end.y));
    }

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() { return lineEnds; }

    public void setLineEnds(@NonNull LineEndType start, @NonNull LineEndType end) { lineEnds = new Pair<>(start, end); }

    @Override
    Annotation copyProperties() {
        LineAnnotation copy = new LineAnnotation(pageIndex, points.first, points.second);
        copy.lineEnds = lineEnds;
        copyLineTo(copy);
        return copy;
    }
}
