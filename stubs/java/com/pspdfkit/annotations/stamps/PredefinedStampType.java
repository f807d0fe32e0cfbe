// Stand-in for the PDF SDK's predefined stamp types (not served): called members only.
// Each type carries its stamp subject; the standard ones are the stamp names of the PDF specification.
package com.pspdfkit.annotations.stamps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum PredefinedStampType {
    APPROVED("Approved", true),
    NOT_APPROVED("NotApproved", true),
    DRAFT("Draft", true),
    FINAL("Final", true),
    COMPLETED("Completed", false),
    CONFIDENTIAL("Confidential", true),
    FOR_PUBLIC_RELEASE("ForPublicRelease", true),
    NOT_FOR_PUBLIC_RELEASE("NotForPublicRelease", true),
    FOR_COMMENT("ForComment", true),
    VOID("Void", false),
    PRELIMINARY_RESULTS("PreliminaryResults", false),
    INFORMATION_ONLY("InformationOnly", false),
    REVISED("Revised", false),
    ACCEPTED("Accepted", false),
    REJECTED("Rejected", false),
    INITIAL_HERE("InitialHere", false),
    SIGN_HERE("SignHere", false),
    WITNESS("Witness", false),
    CUSTOM("Custom", false);

    @NonNull private final String subject;
    private final boolean standard;

    PredefinedStampType(@NonNull String subject, boolean standard) {
        this.subject = subject;
        this.standard = standard;
    }

    @NonNull
    public String getSubject() {
        return subject;
    }

    /** True for the stamp names of the PDF specification. */
    public boolean isStandard() {
        return standard;
    }

    /** The type whose subject matches (ignoring case and spaces), or null. */
    @Nullable
    public static PredefinedStampType fromSubject(@Nullable String subject) {
        if (subject == null) {
            return null;
        }
        String key = subject.replace(" ", "");
        for (PredefinedStampType type : values()) {
            if (type.subject.equalsIgnoreCase(key)) {
                return type;
            }
        }
        return null;
    }
}
