// Stand-in for the PDF SDK's AuthorState (not served): called members only.

package com.pspdfkit.annotations.note;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public enum AuthorState {
    ACCEPTED, CANCELLED, COMPLETED, NONE, REJECTED;
}
