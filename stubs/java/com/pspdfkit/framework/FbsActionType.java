// Stand-in for the PDF SDK's flatbuffers action type table (not served): the type numbers follow the PDF action types.
package com.pspdfkit.framework;

public final class FbsActionType {

    private static final String[] NAMES = {"NONE", "GoTo", "GoToR", "GoToE", "Launch", "Thread", "URI", "Sound", "Movie",
            "Hide", "Named", "SubmitForm", "ResetForm", "ImportData", "JavaScript", "SetOCGState", "Rendition", "Trans",
            "GoTo3DView", "RichMediaExecute"};

    private FbsActionType() {
    }

    public static String name(int type) {
        // A number outside the table gives its digits here. A flatc-generated enum's name() throws
        // for such a number.
        return type >= 0 && type < NAMES.length ? NAMES[type] : String.valueOf(type);
    }
}
