// Stand-in for the PDF SDK's NamedAction (not served): called members only.

package com.pspdfkit.annotations.actions;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class NamedAction extends Action {
    public Object NamedActionType;

    public String getActionString() { return null; }

    public Object getNamedActionType() { return null; }

    public com.pspdfkit.annotations.AnnotationType getType() { return null; }
}
