// Stand-in for the PDF SDK's PredefinedStampType (not served): called members only.

package com.pspdfkit.annotations.stamps;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public enum PredefinedStampType {
    ACCEPTED, APPROVED, COMPLETED, CONFIDENTIAL, CUSTOM, DRAFT, FINAL, FOR_COMMENT, FOR_PUBLIC_RELEASE, INFORMATION_ONLY, INITIAL_HERE, NOT_APPROVED, NOT_FOR_PUBLIC_RELEASE, PRELIMINARY_RESULTS, REJECTED, REVISED, SIGN_HERE, VOID, WITNESS;

    public boolean isStandard() { return false; }

    public static PredefinedStampType fromSubject(java.lang.String a0) { return null; }
}
