package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.GoToEmbeddedAction;
import com.pspdfkit.annotations.actions.GoToRemoteAction;
import com.pspdfkit.annotations.actions.HideAction;
import com.pspdfkit.annotations.actions.ImportDataAction;
import com.pspdfkit.annotations.actions.JavaScriptAction;
import com.pspdfkit.annotations.actions.LaunchAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.annotations.actions.RenditionAction;
import com.pspdfkit.annotations.actions.ResetFormAction;
import com.pspdfkit.annotations.actions.RichMediaExecuteAction;
import com.pspdfkit.annotations.actions.SubmitFormAction;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.framework.NestedTable;
import com.pspdfkit.framework.FbsActionType;
import com.pspdfkit.framework.UIntValue;
import com.pspdfkit.framework.ULongValue;
import com.pspdfkit.framework.FloatStruct;
import com.pspdfkit.framework.FbsGoToAction;
import com.pspdfkit.framework.FbsGoToEmbeddedAction;
import com.pspdfkit.framework.FbsGoToRemoteAction;
import com.pspdfkit.framework.FbsHideAction;
import com.pspdfkit.framework.FbsJavaScriptAction;
import com.pspdfkit.framework.FbsLaunchAction;
import com.pspdfkit.framework.FbsNamedAction;
import com.pspdfkit.framework.ChildTableRef;
import com.pspdfkit.framework.FbsRenditionAction;
import com.pspdfkit.framework.FbsResetFormAction;
import com.pspdfkit.framework.FbsRichMediaExecuteAction;
import com.pspdfkit.framework.FbsSubmitFormAction;
import com.pspdfkit.framework.FbsUriAction;
import com.pspdfkit.framework.PdfLog;
import com.pspdfkit.framework.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Converters between Flatbuffer types and Java types.
 */
public class FlatbufferConverters {
    @Nullable
    public static Integer toColor(@Nullable UIntValue color) {
        // The unsigned 32-bit value is narrowed to int, so a color such as 0xFF000000 comes out as
        // a negative int, which is the usual packed ARGB form.
        return color != null ? (int) color.getUint32Value() : null;
    }

    /**
     * Updates or adds the supplied color value at the current position in the supplied builder. Make sure you don't have any data at the current position or it will be corrupted.
     */
    @Nullable
    public static Integer toFbsColorOffset(@Nullable Integer color, @NonNull FlatBufferBuilder builder) {
        if (color != null) {
            // Widening to long and narrowing back to int writes the same 32 bits. Negative ARGB
            // colors come out as large unsigned values when read with toColor.
            long uintValue = color;
            // Room for one 4-byte value on a 4-byte boundary is reserved before the value is
            // written, and the returned offset points at it.
            builder.prep(4, 4);
            builder.putInt((int) uintValue);
            return builder.offset();
        } else {
            return null;
        }
    }

    @Nullable
    public static Float toFloat(@Nullable FloatStruct floatStruct) {
        return floatStruct != null ? floatStruct.getFloatValue() : null;
    }

    /**
     * Updates or adds the supplied float value at the current position in the supplied builder. Make sure you don't have any data at the current position or it will be corrupted.
     */
    @Nullable
    public static Integer toFbsFloatOffset(@Nullable Float floatValue, @NonNull FlatBufferBuilder builder) {
        if (floatValue != null) {
            float floatVal = floatValue;
            builder.prep(4, 4);
            builder.putFloat(floatVal);
            return builder.offset();
        } else {
            return null;
        }
    }

    @Nullable
    public static Date toDate(@Nullable ULongValue date) {
        // The stored value counts seconds and Date counts milliseconds, so it is multiplied by
        // 1000.
        return date != null ? new Date(date.getLongValue() * 1000L) : null;
    }

    /**
     * Updates or adds the date slot at the current position in the supplied builder. Make sure you don't have any data at the current position or it will be corrupted.
     */
    @Nullable
    public static Integer toFbsDateOffset(@Nullable Date date, @NonNull FlatBufferBuilder builder) {
        // Integer division drops the milliseconds, so a round trip truncates the date to whole
        // seconds, for example 1500 ms becomes 1 s and reads back as 1000 ms.
        return date != null ? ULongValue.createLongStruct(builder, date.getTime() / 1000L) : null;
    }

    /**
     * Convert a {@link ChildTableRef} (defining a rect) to a {@link RectF}.
     */
    @Nullable
    public static RectF toRect(@Nullable ChildTableRef rect) {
        return rect != null ? new RectF(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom()) : null;
    }

    /**
     * Updates or adds the supplied RectF at the current position in the supplied builder. Make sure you don't have any data at the current position or it will be corrupted.
     */
    @Nullable
    public static Integer toFbsRectOffset(@Nullable RectF rect, @NonNull FlatBufferBuilder builder) {
        // The arguments go in the order left, bottom, right, top. toRect reads the table back as
        // left, top, right, bottom, and that only round trips if createRect takes its arguments in
        // this order.
        return rect != null ? ChildTableRef.createRect(builder, rect.left, rect.bottom, rect.right, rect.top) : null;
    }

    @NonNull
    public static <T extends Enum<T>> T toEnum(short value, Class<T> enumClass) {
        // The short is used directly as an ordinal. A negative value or one past the last constant
        // throws ArrayIndexOutOfBoundsException.
        return enumClass.getEnumConstants()[value];
    }

    /**
     * Returns the enum as a short offset.
     *
     * @param value            the enum value to convert
     * @param defaultEnumValue the default value to write if the value is null
     */
    public static <T extends Enum<T>> short toFbsEnumOffset(@Nullable T value, @NonNull T defaultEnumValue) {
        // Stores the ordinal, so reordering the enum constants changes what existing data decodes
        // to.
        return (short) (value != null ? value.ordinal() : defaultEnumValue.ordinal());
    }

    /**
     * Convert a long value from flatbuffers to the corresponding EnumSet, where each bit corresponds to an ordinal of a flag.
     *
     * @param value    the long flag bits
     * @param clazz    the {@link Class} of the flag enum that contains the flags
     * @param fallback Default enum value to use if no prior values where found. Can be null.
     */
    @Nullable
    public static <T extends Enum<T>> EnumSet<T> toEnumSet(long value, Class<T> clazz, @Nullable T fallback) {
        // Bit i of value maps to the enum constant with ordinal i, so 0b101 yields the constants
        // at ordinals 0 and 2. Bits at or beyond the number of constants are ignored.
        EnumSet<T> enumSet = EnumSet.noneOf(clazz);
        for (int i = 0; i < clazz.getEnumConstants().length; i++) {
            // The shift is done on an int, so only bits 0 to 31 of value can ever be tested, and
            // Java masks the shift distance to five bits, so for i of 32 or more the test repeats
            // bit i - 32.
            if ((value & (1 << i)) != 0) {
                enumSet.add(clazz.getEnumConstants()[i]);
            }
        }
        // The fallback is added only when no bit matched. With a null fallback an empty result
        // becomes null, never an empty set.
        if (fallback != null && enumSet.isEmpty()) {
            enumSet.add(fallback);
        }
        return enumSet.isEmpty() ? null : enumSet;
    }

    /**
     * Convert a given EnumSet to flatbuffers containing the enum set as a long.
     *
     * @param enumSet the {@link EnumSet} to convert
     */
    @Nullable
    public static <T extends Enum<T>> Long toFbsEnumSetOffset(@Nullable EnumSet<T> enumSet) {
        if (enumSet == null) {
            return null;
        }
        // An empty set writes 0. Reading 0 back with toEnumSet gives the fallback or null, not an
        // empty set.
        if (enumSet.isEmpty()) {
            return 0L;
        } else {
            long value = 0;
            for (T option : enumSet) {
                // This shift is an int shift, so an ordinal of 31 sets the sign bit, which then
                // extends into the upper half of the long. Ordinals of 32 and above wrap around to
                // low bits.
                value |= (1 << option.ordinal());
            }
            return value;
        }
    }

    //region Action reading

    /**
     * Convert a {@link NestedTable} to the corresponding {@link Action}.
     */
    @Nullable
    public static Action toAction(@Nullable NestedTable pdfAction) {
        Action action = null;
        if (pdfAction == null) {
            return null;
        }

        List<Action> nextAction = null;
        // The sub-actions are converted first and recursively, so a nested chain is built before
        // the enclosing action. A child with an unsupported type adds a null entry to the list.
        if (pdfAction.getVectorLength() != 0) {
            nextAction = new ArrayList<>(pdfAction.getVectorLength());
            for (int i = 0; i < pdfAction.getVectorLength(); i++) {
                nextAction.add(toAction(pdfAction.getChildTableItem(i)));
            }
        }

        // These numbers must match the fbsActionType values written in toFbsActionOffset.
        // Unmatched types are logged and give a null action.
        switch (pdfAction.getShortSlot4()) {
            case 1:
                FbsGoToAction gotoAction = (FbsGoToAction) pdfAction.getChildTable(new FbsGoToAction());
                action = new GoToAction((int) gotoAction.getValue(), nextAction);
                break;
            case 2:
                FbsGoToRemoteAction gotoRemoteAction = (FbsGoToRemoteAction) pdfAction.getChildTable(new FbsGoToRemoteAction());
                action = new GoToRemoteAction((int) gotoRemoteAction.getPageIndex(), gotoRemoteAction.getName(), nextAction);
                break;
            case 3:
                FbsGoToEmbeddedAction goToEmbeddedAction = (FbsGoToEmbeddedAction) pdfAction.getChildTable(new FbsGoToEmbeddedAction());
                action = new GoToEmbeddedAction((int) goToEmbeddedAction.getPageIndex(), goToEmbeddedAction.getName(), goToEmbeddedAction.isEnabled(), nextAction);
                break;
            case 4:
                FbsLaunchAction fbsLaunchAction = (FbsLaunchAction) pdfAction.getChildTable(new FbsLaunchAction());
                action = new LaunchAction(fbsLaunchAction.getName(), nextAction);
                break;
            case 6:
                FbsUriAction uriAction = (FbsUriAction) pdfAction.getChildTable(new FbsUriAction());
                action = new UriAction(uriAction.getName(), nextAction);
                break;
            case 11:
                FbsSubmitFormAction submitFormAction = (FbsSubmitFormAction) pdfAction.getChildTable(new FbsSubmitFormAction());
                action = toSubmitFormAction(submitFormAction, nextAction);
                break;
            case 10:
                FbsNamedAction namedAction = (FbsNamedAction) pdfAction.getChildTable(new FbsNamedAction());
                // The stored short is used as an index into values(), so it has to stay in step
                // with the declaration order of NamedActionType.
                action = new NamedAction(NamedAction.NamedActionType.values()[namedAction.getShortValue()], namedAction.getName(), nextAction);
                break;
            case 16:
                FbsRenditionAction rendiAction = (FbsRenditionAction) pdfAction.getChildTable(new FbsRenditionAction());
                // Rendition and rich media actions are built without the sub-action list, so any
                // nested actions are dropped for these two types.
                action = new RenditionAction(RenditionAction.RenditionActionType.fromValue(rendiAction.getId()), rendiAction.getBoundsRect().getIntSlot6(), rendiAction.getBoundsRect().getIntSlot8(), rendiAction.getLabel());
                break;
            case 19:
                FbsRichMediaExecuteAction richMediaAction = (FbsRichMediaExecuteAction) pdfAction.getChildTable(new FbsRichMediaExecuteAction());
                action = new RichMediaExecuteAction(richMediaAction.getChild().getIntSlot6(), richMediaAction.getChild().getIntSlot8());
                break;
            case 12:
                FbsResetFormAction resetFormAction = (FbsResetFormAction) pdfAction.getChildTable(new FbsResetFormAction());
                action = toResetFormAction(resetFormAction, nextAction);
                break;
            case 14:
                FbsJavaScriptAction jsAction = (FbsJavaScriptAction) pdfAction.getChildTable(new FbsJavaScriptAction());
                action = new JavaScriptAction(jsAction.getName(), nextAction);
                break;
            case 13:
                action = new ImportDataAction(nextAction);
                break;
            case 9:
                FbsHideAction hideAction = (FbsHideAction) pdfAction.getChildTable(new FbsHideAction());
                action = toHideAction(hideAction, nextAction);
                break;
            default:
                PdfLog.warnWithoutId("PSPDFKit.PdfActivity", "Unsupported action type: " + FbsActionType.name(pdfAction.getShortSlot4()));
                break;
        }
        return action;
    }

    //endregion

    //region Action writing

    /**
     * Updates or adds the supplied action to the data at the current position in the supplied builder. Make sure you don't have any data at the current position or it will be corrupted.
     */
    @Nullable
    public static Integer toFbsActionOffset(@Nullable Action action, @NonNull FlatBufferBuilder builder) {
        if (action == null) {
            return null;
        }

        List<Action> nextAction = action.getSubActions();
        // A sub-action that cannot be written is left out of the vector, so the vector only holds
        // offsets of sub-actions that were written.
        int[] nextActionOffsets = new int[nextAction.size()];
        int nextActionCount = 0;
        if (!nextAction.isEmpty()) {
            // Sub-actions are serialized before this action's own data and table, because the
            // FlatBuffers builder cannot start a nested object while another is open.
            for (int i = 0; i < nextAction.size(); i++) {
                Integer nextActionOffset = toFbsActionOffset(nextAction.get(i), builder);
                if (nextActionOffset != null) {
                    nextActionOffsets[nextActionCount++] = nextActionOffset;
                }
            }
            nextActionOffsets = Arrays.copyOf(nextActionOffsets, nextActionCount);
        }

        // Action type numbers match the ones handled in toAction().
        int actionDataOffset;
        int fbsActionType;
        switch (action.getType()) {
            case GOTO:
                GoToAction gotoAction = (GoToAction) action;
                actionDataOffset = FbsGoToAction.createLongValue(builder, gotoAction.getPageIndex());
                fbsActionType = 1;
                break;
            case GOTO_REMOTE:
                GoToRemoteAction remoteAction = (GoToRemoteAction) action;
                // Strings are created before the action table that refers to them for the same
                // reason. The offset must exist before the table starts.
                int remotePdfOffset = builder.createString(remoteAction.getPdfPath());
                actionDataOffset = FbsGoToRemoteAction.createNamePageIndex(builder, remotePdfOffset, remoteAction.getPageIndex());
                fbsActionType = 2;
                break;
            case GOTO_EMBEDDED:
                GoToEmbeddedAction goToEmbeddedAction = (GoToEmbeddedAction) action;
                int embeddedPdfOffset = builder.createString(goToEmbeddedAction.getPdfPath());
                actionDataOffset = FbsGoToEmbeddedAction.createFlagNamePageIndex(builder, goToEmbeddedAction.isNewWindow(), embeddedPdfOffset, goToEmbeddedAction.getPageIndex());
                fbsActionType = 3;
                break;
            case URI:
                UriAction uriAction = (UriAction) action;
                actionDataOffset = FbsUriAction.createNameIndexSimple(builder, builder.createString(uriAction.getUri()));
                fbsActionType = 6;
                break;
            case LAUNCH:
                LaunchAction launchAction = (LaunchAction) action;
                actionDataOffset = FbsLaunchAction.createNameIndex(builder, builder.createString(launchAction.getPath()));
                fbsActionType = 4;
                break;
            case NAMED:
                NamedAction namedAction = (NamedAction) action;
                actionDataOffset = FbsNamedAction.createShortName(builder, builder.createString(namedAction.getActionString()), (short) namedAction.getNamedActionType().ordinal());
                fbsActionType = 10;
                break;
            default:
                PdfLog.warnWithoutId("PSPDFKit.PdfActivity", "Unsupported action type for writing to flatbuffers: " + action.getType().name());
                // Types not listed above are not serialized, and the caller gets null rather than
                // a partial table.
                return null;
        }

        // The vector is created before startObject, because no vector or string may be created
        // while a table is being built.
        int nextActionVector = NestedTable.createIntVector(builder, nextActionOffsets);

        NestedTable.startObject(builder);
        NestedTable.addShortSlot0(builder, (short) fbsActionType);
        // The slot numbers written here differ from the ones read in toAction. This is the
        // writer's table layout and must stay as it is to stay compatible.
        NestedTable.addByteSlot2(builder, (byte) action.getType().ordinal());
        NestedTable.addIntSlot3(builder, actionDataOffset);
        NestedTable.addIntSlot4(builder, nextActionVector);

        return NestedTable.endObject(builder);
    }

    @NonNull
    private static HideAction toHideAction(@NonNull FbsHideAction hideAction, @Nullable List<Action> nextAction) {
        List<Integer> annotations = new ArrayList<>(hideAction.getTargetCount());
        List<String> fieldNames = new ArrayList<>(hideAction.getTargetCount());
        for (int i = 0; i < hideAction.getTargetCount(); i++) {
            // Object numbers of 0 or below are treated as "no annotation", and that target
            // contributes only its field name.
            if (hideAction.getTarget(i).getIntSlot8() > 0) {
                annotations.add(hideAction.getTarget(i).getIntSlot8());
            }
            if (hideAction.getTarget(i).getNameSlot4() != null) {
                fieldNames.add(hideAction.getTarget(i).getNameSlot4());
            }
        }
        return new HideAction(hideAction.isClosed(), annotations, fieldNames, nextAction);
    }

    private static @NonNull Action toResetFormAction(@NonNull FbsResetFormAction resetFormAction, @Nullable List<Action> nextAction) {
        List<String> formFieldNames = new ArrayList<>(resetFormAction.getFormFieldCount());
        for (int i = 0; i < resetFormAction.getFormFieldCount(); i++) {
            if (resetFormAction.getFormField(i).getNameSlot4() != null) {
                formFieldNames.add(resetFormAction.getFormField(i).getNameSlot4());
            }
        }
        // Only the lowest flag bit is read, and it decides whether the listed fields are the ones
        // to include.
        boolean include = (resetFormAction.getUnsignedValue() & 1) != 0;
        return new ResetFormAction(formFieldNames, include, nextAction);
    }

    @NonNull
    private static Action toSubmitFormAction(@NonNull FbsSubmitFormAction submitFormAction, @Nullable List<Action> nextAction) {
        List<String> donotSubmitFields = new ArrayList<>(submitFormAction.getCount());
        for (int i = 0; i < submitFormAction.getCount(); i++) {
            if (submitFormAction.getItem(i).getNameSlot4() != null) {
                donotSubmitFields.add(submitFormAction.getItem(i).getNameSlot4());
            }
        }
        // The flags are passed through unchanged, so their bit meanings are left to
        // SubmitFormAction.
        return new SubmitFormAction(submitFormAction.getName(), donotSubmitFields, submitFormAction.getFlags(), nextAction);
    }

    //endregion
}
