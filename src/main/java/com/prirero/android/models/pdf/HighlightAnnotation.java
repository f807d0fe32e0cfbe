/*
 * Represents a highlight over one or more text lines of a PDF page. Selection geometry arrives in
 * one of two ways: as screen points, four per line, converted with the PdfAnnotation helpers, or
 * as rectangles used as given. Both paths fill highlightedLinesPersistent, which is serialized as
 * quad_points, and getSelectionPoints reverses the screen conversion for a given page height. The
 * annotation also carries the highlighted text, a hex colour that defaults to yellow, an Android
 * ARGB colour and a bounding box serialized as rect.
 */
package com.prirero.android.models.pdf;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HighlightAnnotation extends PdfAnnotation {
    private static final long serialVersionUID = 4505183783002172172L;
    private static final String YELLOW_COLOR = "#FCED8C";
    /**
     * Each highlighted line is four corners in the order bottom-left, bottom-right, top-right,
     * top-left.
     */
    private static int POINTS_IN_LINE = 4;
    /**
     * Shared empty array returned when no lines are stored, so callers never get null.
     */
    public static PointF[] NO_POINTFS = new PointF[0];


    private String highlightedText;
    private String highlightColorPersistent;
    private ArrayList<HighlightedLine> highlightedLinesPersistent;
    private SelectableOnClickArea selectableOnClickArea;
    private List<RectF> selectionRects;
    /**
     * The same colour as YELLOW_COLOR with full alpha: the 0xff prefix followed by FCED8C.
     */
    private int androidHighlightColor = 0xfffced8c;

    @Override
    @NonNull
    protected AnnotationType getAnnotationType() {
        return AnnotationType.HIGHLIGHT;
    }

    public void setHighlightedText(String highlightedText) {
        this.highlightedText = highlightedText;
    }

    @JsonProperty
    public String getHighlightedText() {
        return highlightedText;
    }

    public void setSelectionPoints(ArrayList<PointF> selectionPoints, float pageHeight) {
        final ArrayList<PointF> dbPoints = new ArrayList<>(selectionPoints.size());
        // Checks the count before grouping: 8 points make two lines, while 6 points throw.
        if (selectionPoints.size() % POINTS_IN_LINE != 0) {
            throw new IllegalArgumentException("Every line should has 4 point, but got : " + selectionPoints.size());
        }
        for (PointF pointF : selectionPoints) {
            // Halves x and flips y against the page height. With pageHeight 1000, screen point
            // (200, 300) is stored as (100, 350).
            dbPoints.add(new PointF(fromScreenXtoDbX(pointF.x), fromScreenYtoDbY(pointF.y, pageHeight)));
        }
        final ArrayList<HighlightedLine> highlightedLines
                = new ArrayList<>(selectionPoints.size()/POINTS_IN_LINE);
        // Points are taken in groups of four, in the order bottom-left, bottom-right, top-right,
        // top-left, so the caller's list must follow that order.
        for (int i = 0; i < dbPoints.size(); i += POINTS_IN_LINE) {
            final PointF bottomLeft = dbPoints.get(i);
            final PointF bottomRight = dbPoints.get(i + 1);
            final PointF topRight = dbPoints.get(i + 2);
            final PointF topLeft = dbPoints.get(i + 3);
            highlightedLines.add(new HighlightedLine(bottomLeft, bottomRight, topRight, topLeft));
        }
        // Replaces any lines set before.
        highlightedLinesPersistent = highlightedLines;
    }

    /**
     * Rectangle coordinates are used as given, without the halving and flip that the point
     * overload applies. The bottom corners take rectF.bottom and the top corners take rectF.top.
     */
    public void setSelectionPoints(List<RectF> rectList) {
        final ArrayList<HighlightedLine> highlightedLines = new ArrayList<>();
        for (RectF rectF : rectList) {
            final HighlightedLine highlightedLine = new HighlightedLine(
                    new PointF(rectF.left, rectF.bottom),
                    new PointF(rectF.right, rectF.bottom),
                    new PointF(rectF.right, rectF.top),
                    new PointF(rectF.left, rectF.top)
            );
            highlightedLines.add(highlightedLine);
        }
        highlightedLinesPersistent = highlightedLines;
    }

    public void setSelectionRects(List<RectF> rectList) {
        // Stored by reference and kept separate from highlightedLinesPersistent, so it has no
        // effect on the quad points.
        selectionRects = rectList;
    }

    public List<RectF> getSelectionRects() {
        return selectionRects;
    }

    @JsonIgnore
    @NonNull
    public PointF[] getSelectionPoints(float pageHeight) {
        final PointF[] uiPoints;
        if (highlightedLinesPersistent == null) {
            uiPoints = NO_POINTFS;
        } else {
            // toScreenPointFs returns corners in the same order setSelectionPoints consumed them,
            // so a round trip keeps the point order.
            final ArrayList<PointF> dbPoints = new ArrayList<>(highlightedLinesPersistent.size() * POINTS_IN_LINE);
            for (HighlightedLine highlightedLine : highlightedLinesPersistent) {
                dbPoints.addAll(highlightedLine.toScreenPointFs());
            }
            uiPoints = new PointF[dbPoints.size()];
            for (int i = 0; i < dbPoints.size(); i++) {
                final PointF dbPointF = dbPoints.get(i);
                // Reverses the stored conversion: stored (100, 350) with pageHeight 1000 gives
                // screen (200, 1000 - 700), which is (200, 300).
                uiPoints[i] = new PointF(fromDbXtoScreenX(dbPointF.x), fromDbYtoScreenY(dbPointF.y, pageHeight));
            }
        }
        return uiPoints;
    }

    @JsonProperty("rect")
    public SelectableOnClickArea getSelectableOnClickArea() {
        return selectableOnClickArea;
    }

    /**
     * The box's bottom becomes lowerLeftY and its top becomes upperRightY exactly as given, with
     * no coordinate conversion.
     */
    public void setSelectableOnClickArea(RectF boundingBox) {
        final SelectableOnClickArea selectableArea = new SelectableOnClickArea();
        selectableArea.lowerLeftX = boundingBox.left;
        selectableArea.lowerLeftY = boundingBox.bottom;
        selectableArea.upperRightX = boundingBox.right;
        selectableArea.upperRightY = boundingBox.top;
        selectableOnClickArea = selectableArea;
    }

    public void setHighlightedLinesPersistent(ArrayList<HighlightedLine> allPoint) {
        highlightedLinesPersistent = allPoint;
    }

    @JsonProperty("quad_points")
    public ArrayList<HighlightedLine> getHighlightedLinesPersistent() {
        return highlightedLinesPersistent;
    }

    @JsonProperty("color")
    public String getHighlightColorPersistent() {
        // Falls back to yellow when no colour is set. The default is not stored back.
        return highlightColorPersistent != null ? highlightColorPersistent : YELLOW_COLOR;
    }

    public void setHighlightColorPersistent(String highlightColorPersistent) {
        this.highlightColorPersistent = highlightColorPersistent;
    }

    @JsonProperty("androidColour")
    public int getAndroidHighlightColor() {
        return androidHighlightColor;
    }

    public void setAndroidHighlightColor(int highlightColor) {
        androidHighlightColor = highlightColor;
    }

    /**
     * Field names follow the stored quad_points layout. The constructor order (bottom-left,
     * bottom-right, top-right, top-left) maps to x4, x3, x2, x1.
     */
    public static class HighlightedLine {
        public float x4;
        public float y4;
        public float x3;
        public float y3;
        public float x1;
        public float y1;
        public float x2;
        public float y2;

        /**
         * Lets Jackson create lines when reading quad_points, after which the public fields are
         * filled.
         */
        public HighlightedLine() {
        }

        public HighlightedLine(PointF bottomLeft, PointF bottomRight, PointF topRight, PointF topLeft) {
            this.x4 = bottomLeft.x;
            this.y4 = bottomLeft.y;
            this.x3 = bottomRight.x;
            this.y3 = bottomRight.y;
            this.x1 = topLeft.x;
            this.y1 = topLeft.y;
            this.x2 = topRight.x;
            this.y2 = topRight.y;
        }

        public List<PointF> toScreenPointFs() {
            // Returns new points in constructor argument order, so passing them back to the
            // four-argument constructor rebuilds the same line.
            return Arrays.asList(new PointF(x4, y4), new PointF(x3, y3), new PointF(x2, y2), new PointF(x1, y1));
        }
    }

    /**
     * Bounding box serialized under rect. Its four values are read through the annotated
     * package-private getters.
     */
    static class SelectableOnClickArea  {
        private float lowerLeftX;
        private float lowerLeftY;
        private float upperRightX;
        private float upperRightY;

        @JsonProperty
        float getLowerLeftX() {
            return lowerLeftX;
        }


        void setLowerLeftX(float lowerLeftX) {
            this.lowerLeftX = lowerLeftX;
        }

        @JsonProperty
        float getLowerLeftY() {
            return lowerLeftY;
        }

        void setLowerLeftY(float lowerLeftY) {
            this.lowerLeftY = lowerLeftY;
        }

        @JsonProperty
        float getUpperRightX() {
            return upperRightX;
        }

        void setUpperRightX(float upperRightX) {
            this.upperRightX = upperRightX;
        }

        @JsonProperty
        float getUpperRightY() {
            return upperRightY;
        }

        void setUpperRightY(float upperRightY) {
            this.upperRightY = upperRightY;
        }

    }
}
