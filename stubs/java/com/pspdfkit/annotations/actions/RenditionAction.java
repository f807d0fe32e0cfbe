// Stand-in for the PDF SDK's actions API (not served): called members only.
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/** Plays, stops, pauses or resumes the media of a screen annotation. */
public class RenditionAction extends Action {
    /** What the action does with the media; the values are those stored in the document. */
    public enum RenditionActionType {
        PLAY_STOP(0), STOP(1), PAUSE(2), RESUME(3), PLAY(4), UNKNOWN(-1);

        private final int value;

        RenditionActionType(int value) {
            this.value = value;
        }

        @NonNull
        public static RenditionActionType fromValue(int value) {
            for (RenditionActionType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    @NonNull private final RenditionActionType renditionActionType;
    private final int screenAnnotationPageIndex;
    private final int screenAnnotationObjectNumber;
    @Nullable private final String javaScript;

    public RenditionAction(@NonNull RenditionActionType renditionActionType, int screenAnnotationPageIndex,
                           int screenAnnotationObjectNumber, @Nullable String javaScript) {
        super(null);
        this.renditionActionType = renditionActionType;
        this.screenAnnotationPageIndex = screenAnnotationPageIndex;
        this.screenAnnotationObjectNumber = screenAnnotationObjectNumber;
        this.javaScript = javaScript;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.RENDITION;
    }
}
