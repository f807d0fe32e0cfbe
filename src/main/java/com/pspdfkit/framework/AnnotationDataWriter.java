/*
 * Serializes annotation geometry into a FlatBufferBuilder. Each static helper takes a Java list,
 * writes it into the builder as one vector and returns that vector's offset, which the caller
 * stores in an enclosing table. Elements are pushed from the last list entry to the first, which
 * mirrors the builder's back-to-front writing. The list-of-point-lists helper also nests one path
 * table per inner list inside an outer vector. An instance only holds the AnnotationPropertyMap
 * passed to of().
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.LineEndType;

import java.util.List;

public final class AnnotationDataWriter {
    @NonNull
    AnnotationPropertyMap annotationData;

    public static  AnnotationDataWriter of (@NonNull final AnnotationPropertyMap annotationData) {
        return new AnnotationDataWriter(annotationData);
    }

    private AnnotationDataWriter(@NonNull final AnnotationPropertyMap annotationData) {

        this.annotationData = annotationData;
    }

    static int writeIntList(@NonNull final List<Integer> ints, @NonNull FlatBufferBuilder builder) {
        final int[] intArray = new int [ints.size()];
        for (int i = 0; i < ints.size(); i++) {
            // A null entry is skipped and keeps the array default of 0 in its slot, so [3, null,
            // 5] is written as [3, 0, 5].
            if (ints.get(i) != null) {
                intArray[i] = ints.get(i);
            }
        }
        return RootTable.createIntVector(builder, intArray);
    }

    static int writePointListList(@NonNull final List<List<PointF>> pointsList, @NonNull FlatBufferBuilder builder) {
        final int[] pointListList = new int[pointsList.size()];
        int index = 0;
        for (List<PointF> pointList : pointsList) {
            // Opens this path's points vector sized to its point count. The endVector call below
            // must close it before the path table is started.
            TableVectorItem.addPathPoints(builder, pointList.size());
            // Points are written back to front, each as a struct of x, y and a zero third value.
            for (int i = pointList.size() - 1; i >= 0; i--) {
                PointF point = pointList.get(i);

                final float x = point.x;
                final float y = point.y;
                // Reserves 12 bytes at 4-byte alignment for each point, which holds three floats.
                builder.prep(4, 12);
                builder.putFloat(0.0f);
                builder.putFloat(y);
                builder.putFloat(x);
                builder.offset();
            }
            final int vectorOffset = builder.endVector();
            // The points vector is finished first and then wrapped in a path table. The table's
            // offset is kept for the outer vector.
            TableVectorItem.startPath(builder);
            TableVectorItem.addPathOffset(builder, vectorOffset);
            pointListList[index++] = TableVectorItem.endPath(builder);
        }
        // Example: paths of 3 and 1 points produce two path tables, and this returns a 2-entry
        // vector holding their offsets.
        return RootTable.createOffsetVector(builder, pointListList);
    }

    static int writeLineEndTypes(@NonNull final List<LineEndType> types, @NonNull FlatBufferBuilder builder) {
        short[] typeValues = new short[types.size()];
        for (int i = 0; i < types.size(); i++) {
            // Stores each enum ordinal as a short, so reordering the LineEndType constants changes
            // the values that get written.
            typeValues[i] = (short) types.get(i).ordinal();
        }
        return RootTable.createShortVector(builder, typeValues);
    }

    static int writeRectList(@NonNull final List<RectF> rects, @NonNull FlatBufferBuilder builder) {
        // Starts a vector of rects.size() entries, which endVector below closes.
        RootTable.addAlignedIntSlot16(builder, rects.size());
        for (int i = rects.size() - 1; i >= 0; --i) {
            RectF rect = rects.get(i);
            // Coordinates are passed as left, bottom, right, top, which is not RectF's own field
            // order.
            ChildTableRef.createRect(builder, rect.left, rect.bottom, rect.right, rect.top);
        }

        return builder.endVector();
    }

    static int writePointList(@NonNull final List<PointF> points, @NonNull FlatBufferBuilder builder) {
        // Starts a vector of points.size() entries, each taking the 8 bytes that prep reserves
        // below: x followed by y.
        RootTable.addAlignedIntSlot8(builder, points.size());
        for (int i = points.size() -1; i >= 0; --i) {
            PointF point = points.get(i);

            final float x = point.x;
            final float y = point.y;
            builder.prep(4, 8);
            builder.putFloat(y);
            builder.putFloat(x);
            builder.offset();
        }
        return builder.endVector();
    }
}
