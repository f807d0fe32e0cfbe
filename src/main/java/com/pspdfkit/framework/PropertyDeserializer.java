/*
 * Copies the values of one flatbuffer annotation record (RootTable) into an AnnotationPropertyMap
 * under integer keys. create wraps the record. writeTo first writes the properties every
 * annotation gets, then switches on the record's type to add type-specific ones. Vectors in the
 * record (rectangles, points, line end types, ink paths) become Java lists through the static read
 * helpers, which are called only from the cases that need them. Struct and table slots are read
 * into fresh holder objects and handed straight to FlatbufferConverters.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.actions.MediaOptions;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.framework.jni.FlatbufferConverters;

import java.util.ArrayList;
import java.util.List;

public final class PropertyDeserializer {
    /**
     * Creates a converter for a given flatbuffer annotation and writes all possible object values to a {@code AnnotationPropertyMap}.
     */

    @NonNull private RootTable annotation;

    /**
     * @return a PropertyDeserializer for the given annotation.
     */
    public static PropertyDeserializer create(@NonNull RootTable annotation) {
        return new PropertyDeserializer(annotation);
    }

    private PropertyDeserializer(@NonNull RootTable annotation) {
        this.annotation = annotation;
    }

    /**
     * Writes the annotation description values to the given {@code AnnotationPropertyMap}.
     *
     * @param propertyMap Map to write the values to.
     */
    @SuppressWarnings("ObjectAllocationInLoop")
    public void writeTo(@NonNull AnnotationPropertyMap propertyMap) {
        // properties available for all annotations
        propertyMap.setProperty(0, (int)annotation.getLongSlot10());
        propertyMap.setProperty(1, annotation.getIntSlot6());
        propertyMap.setProperty(2, annotation.getStringSlot92());
        propertyMap.setProperty(3, annotation.getStringSlot82());
        propertyMap.setProperty(4, annotation.getStringSlot86());
        propertyMap.setProperty(6, annotation.getStringSlot100());
        propertyMap.setProperty(18, annotation.getIntSlot8());
        // The flags long becomes an AnnotationFlags set with null as the third argument, whereas
        // the media options below pass MediaOptions.NO_FLAGS there.
        propertyMap.setProperty(16,
                                FlatbufferConverters.toEnumSet(annotation.getLongSlot98(), AnnotationFlags.class, null));
        propertyMap.setProperty(7,
                                FlatbufferConverters.toDate(annotation.getStructSlot94(new ULongValue())));
        propertyMap.setProperty(8,
                                FlatbufferConverters.toDate(annotation.getStructSlot96(new ULongValue())));
        // Slots 14 and 16 are both read as rectangle tables into new ChildTableRef holders, whose
        // four floats toRect turns into a RectF.
        propertyMap.setProperty(9,
                                FlatbufferConverters.toRect(annotation.getTableSlot14(new ChildTableRef())));
        propertyMap.setProperty(22,
                                FlatbufferConverters.toRect(annotation.getTableSlot16(new ChildTableRef())));
        // Color slots 30, 34 and 32 are read as UIntValue structs for toColor. The widget and free
        // text cases read a further color through getStructSlot38, which takes no holder.
        propertyMap.setProperty(10,
                                FlatbufferConverters.toColor(annotation.getStructSlot30(new UIntValue())));
        propertyMap.setProperty(11,
                                FlatbufferConverters.toColor(annotation.getStructSlot34(new UIntValue())));
        propertyMap.setProperty(12,
                                FlatbufferConverters.toFloat(annotation.getStructSlot42(new FloatStruct())));
        propertyMap.setProperty(5, annotation.getStringSlot84());
        propertyMap.setProperty(13,
                                FlatbufferConverters.toColor(annotation.getStructSlot32(new UIntValue())));
        // toEnum maps the stored short to a BorderStyle constant, and the blend mode and author
        // state below are mapped the same way.
        propertyMap.setProperty(14,
                                FlatbufferConverters.toEnum(annotation.getShortSlot48(), BorderStyle.class));

        // an empty dash array is stored as null
        int dashCount = annotation.getVectorLengthSlot46();
        List<Integer> dashArray;
        if (dashCount == 0) {
            dashArray = null;
        } else {
            // The list is presized to dashCount and filled in vector order, so index i of the list
            // is index i of the stored dash array.
            dashArray = new ArrayList<>(dashCount);
            for (int i = 0; i < dashCount; i++) {
                dashArray.add(annotation.getIntVectorItem46(i));
            }
        }
        // Key 15 gets either null or a list of dashCount entries, never an empty list.
        propertyMap.setProperty(15, dashArray);
        propertyMap.setProperty(23,
                                FlatbufferConverters.toEnum(annotation.getShortSlot44(), BlendMode.class));
        propertyMap.setProperty(19,
                                FlatbufferConverters.toEnum(annotation.getShortSlot132(), AuthorState.class));
        propertyMap.setProperty(20, annotation.getStringSlot12());
        propertyMap.setProperty(21, annotation.getStringSlot128());

        // The type short decides which extra keys follow. Types without a case here fall to
        // default and keep only the common properties written above.
        switch (FlatbufferConverters.toEnum(annotation.getShortSlot4(), AnnotationType.class)) {
            // These four types share one branch that stores the rectangle list from readRects
            // under key 5000.
            case HIGHLIGHT:
            case SQUIGGLY:
            case UNDERLINE:
            case STRIKEOUT:
                propertyMap.setProperty(5000, readRects(annotation));
                break;
            // Links store only their converted action. The widget, screen and rich media branches
            // write their action under the same key 3000.
            case LINK:
                propertyMap.setProperty(3000,
                                        FlatbufferConverters.toAction(annotation.getTableSlot24()));
                break;
            // Note and file both store slot 28's string under key 4000. Only notes add the slot
            // 108 boolean and the slot 130 int.
            case NOTE:
                propertyMap.setProperty(4000,
                                        annotation.getStringSlot28());
                propertyMap.setProperty(4001,
                                        annotation.getBoolSlot108());
                propertyMap.setProperty(17,
                                        annotation.getIntSlot130());
                break;
            case FILE:
                propertyMap.setProperty(4000,
                                        annotation.getStringSlot28());
                break;
            // Widgets write keys 1001, 1002 and 1004 from the same slots 58, 60 and 38 as the free
            // text branch.
            case WIDGET:
                propertyMap.setProperty(3000,
                                        FlatbufferConverters.toAction(annotation.getTableSlot24()));
                propertyMap.setProperty(1001,
                                        annotation.getStringSlot58());
                propertyMap.setProperty(1002,
                                        annotation.getFloatSlot60());
                propertyMap.setProperty(1004,
                                        FlatbufferConverters.toColor(annotation.getStructSlot38()));
                break;
            // The screen and rich media branches write the same keys from the same slots. Their
            // media options are converted with MediaOptions.NO_FLAGS as the third argument.
            case SCREEN:
                propertyMap.setProperty(3000,
                                        FlatbufferConverters.toAction(annotation.getTableSlot24()));
                propertyMap.setProperty(7002,
                                        annotation.getStringSlot118());
                propertyMap.setProperty(7003,
                                        annotation.getStringSlot120());
                propertyMap.setProperty(7000,
                                        annotation.getIntSlot122());
                propertyMap.setProperty(7001,
                                        FlatbufferConverters.toEnumSet(annotation.getIntSlot124(), MediaOptions.class,
                                                                       MediaOptions.NO_FLAGS));
                break;
            case RICHMEDIA:
                propertyMap.setProperty(3000,
                                        FlatbufferConverters.toAction(annotation.getTableSlot24()));
                propertyMap.setProperty(7002,
                                        annotation.getStringSlot118());
                propertyMap.setProperty(7003,
                                        annotation.getStringSlot120());
                propertyMap.setProperty(7000,
                                        annotation.getIntSlot122());
                propertyMap.setProperty(7001,
                                        FlatbufferConverters.toEnumSet(annotation.getIntSlot124(), MediaOptions.class,
                                                                       MediaOptions.NO_FLAGS));
                break;
            case FREETEXT:
                propertyMap.setProperty(1001,
                                        annotation.getStringSlot58());
                propertyMap.setProperty(1002,
                                        annotation.getFloatSlot60());
                propertyMap.setProperty(1004,
                                        FlatbufferConverters.toColor(annotation.getStructSlot38()));
                // Java bytes are signed, so a stored 0xFF is cast to the Integer -1 for key 1000.
                propertyMap.setProperty(1000,
                                        (int)annotation.getByteSlot106());
                break;
            // Every shape branch (line, square, circle, polygon, polyline, ink) stores float slot
            // 40 under key 101. Line and ink also store ink paths under 100, and line and polyline
            // add line end types under 102.
            case LINE:
                propertyMap.setProperty(101,
                                        annotation.getFloatSlot40());
                propertyMap.setProperty(100, readInkPaths(annotation));
                propertyMap.setProperty(102, readLineEndTypes(annotation));
                break;
            case SQUARE:
            case CIRCLE:
                propertyMap.setProperty(101,
                                        annotation.getFloatSlot40());
                break;
            case POLYGON:
                propertyMap.setProperty(101,
                                        annotation.getFloatSlot40());
                // Polygon and polyline both read the slot 20 point vector through readPoints.
                propertyMap.setProperty(103, readPoints(annotation));
                break;
            case POLYLINE:
                propertyMap.setProperty(101,
                                        annotation.getFloatSlot40());
                propertyMap.setProperty(103, readPoints(annotation));
                propertyMap.setProperty(102, readLineEndTypes(annotation));
                break;
            case INK:
                propertyMap.setProperty(2000, annotation.getBoolSlot104());
                propertyMap.setProperty(101,
                                        annotation.getFloatSlot40());
                propertyMap.setProperty(100, readInkPaths(annotation));
                break;
            case STAMP:
                propertyMap.setProperty(6001, annotation.getStringSlot88());
                propertyMap.setProperty(6000, annotation.getStringSlot90());
                break;
            default:
                break;
        }
    }

    /**
     * Reads and converts all highlight rectangles to a list of {@code RectF} objects.
     *
     * @param annotation Annotation flatbuffer object to read the values from.
     * @return list of RectF objects.
     */
    @NonNull private static List<RectF> readRects(@NonNull RootTable annotation) {
        int rectLength = annotation.getVectorLengthSlot18();
        // Presized to the vector length, which is the most entries the list can reach.
        List<RectF> nativeRectList = new ArrayList<>(rectLength);

        for (int k = 0; k < rectLength; k++) {
            RectF rect = FlatbufferConverters.toRect(
                    annotation.getTableVectorItemSlot18(new ChildTableRef(), k));

            // Entries that toRect returns as null are skipped, so the list can be shorter than the
            // vector: three stored rectangles with one null give two RectF.
            if (rect != null) {
                nativeRectList.add(rect);
            }
        }
        return nativeRectList;
    }

    /**
     * Reads and converts all line end types to a list {@code List<LineEndType>}.
     *
     * @param annotation Annotation flatbuffer object to read the values from.
     * @return list of {@code LineEndType} objects.
     */
    @NonNull private static List<LineEndType> readLineEndTypes(@NonNull RootTable annotation) {
        int xVertices = annotation.getVectorLengthSlot72();
        List<LineEndType> nativeLineEndType = new ArrayList<>(xVertices);

        for (int j = 0; j < xVertices; j++) {
            // Each stored short is converted separately, so the list has one entry per vector
            // element, in the same order.
            nativeLineEndType.add(FlatbufferConverters.toEnum(annotation.getShortVectorItemSlot72(j), LineEndType.class));
        }

        return nativeLineEndType;
    }

    /**
     * Reads and converts all points to a list {@code List<PointF>}.
     *
     * @param annotation Annotation flatbuffer object to read the values from.
     * @return list of {@code PointF} objects.
     */
    @NonNull private static List<PointF> readPoints(@NonNull RootTable annotation) {
        int xVertices = annotation.getVectorLengthSlot20();
        List<PointF> nativePointList = new ArrayList<>(xVertices);

        for (int k = 0; k < xVertices; k++) {
            // Each point gets a new StructRef holder, and x and y are copied as floats into a new
            // PointF, so the list does not refer back to the buffer.
            StructRef point2F = annotation.getStructVectorItemSlot20(new StructRef(), k);
            nativePointList.add(new PointF(point2F.getX(), point2F.getY()));
        }
        return nativePointList;
    }

    /**
     * Reads and converts ink annotation paths.
     *
     * @param annotation Annotation flatbuffer object to read the values from.
     * @return list of list of {@code PointF} objects.
     */
    @NonNull private static List<List<PointF>> readInkPaths(@NonNull RootTable annotation) {
        int pathCount = annotation.getVectorLengthSlot22();
        List<List<PointF>> nativeInkPathsList = new ArrayList<>(pathCount);

        for (int k = 0; k < pathCount; k++) {
            // Each path is a table in the slot 22 vector, read through its own TableVectorItem
            // holder.
            TableVectorItem pathsTable = annotation.getTableVectorItemSlot22(new TableVectorItem(), k);

            int pathPointCount = pathsTable.getPathPointCount();
            // Paths with no points are left out, so the outer index need not match k. Paths of 2,
            // 0 and 4 points give two lists, of sizes 2 and 4.
            if (pathPointCount > 0) {
                List<PointF> nativePointList = new ArrayList<>(pathPointCount);

                for (int j = 0; j < pathPointCount; j++) {
                    Point2F point2F = pathsTable.getPathPoint(new Point2F(), j);

                    if (point2F != null) {
                        nativePointList.add(new PointF(point2F.getX(), point2F.getY()));
                    }
                }
                nativeInkPathsList.add(nativePointList);
            }
        }
        return nativeInkPathsList;
    }
}
