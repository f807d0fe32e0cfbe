// Stand-in for the PDF SDK's Action (not served): called members only.

package com.pspdfkit.annotations.actions;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public abstract class Action {

    public List<Action> getSubActions() { return null; }

    public com.pspdfkit.annotations.AnnotationType getType() { return null; }
}
