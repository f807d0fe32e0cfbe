// Stand-in for the PDF SDK's annotation model (not served): called members only.
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class PolylineAnnotation extends BaseLineAnnotation {

    private final List<PointF> points = new ArrayList<>();
    private Pair<LineEndType, LineEndType> lineEnds = new Pair<>(LineEndType.NONE, LineEndType.NONE);

    public PolylineAnnotation(int pageIndex, @NonNull List<PointF> points) {
        super(AnnotationType.POLYLINE, pageIndex);
        setPoints(points);
    }

    @NonNull
    public List<PointF> getPoints() { return new ArrayList<>(points); }

    /** The points and the bounding box around them (PDF coordinates, y up). */
    public void setPoints(@NonNull List<PointF> points) {
        this.points.clear();
        float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = Float.MAX_VALUE, top = -Float.MAX_VALUE;
        for (PointF point : points) {
            this.points.add(new PointF(point.x, point.y));
            left = Math.min(left, point.x); right = Math.max(right, point.x);
            bottom = Math.min(bottom, point.y); top = Math.max(top, point.y);
        }
        if (!points.isEmpty()) boundingBox.set(left, top, right, bottom);
    }

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() { return lineEnds; }

    public void setLineEnds(@NonNull LineEndType start, @NonNull LineEndType end) { lineEnds = new Pair<>(start, end); }

    @Override
    Annotation copyProperties() {
        PolylineAnnotation copy = new PolylineAnnotation(pageIndex, points);
        copy.lineEnds = lineEnds;
        copyLineTo(copy);
        return copy;
    }
}
