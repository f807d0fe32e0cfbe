// Stand-in for the PDF SDK's RenditionAction (not served): called members only.

package com.pspdfkit.annotations.actions;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class RenditionAction extends Action {
    public Object RenditionActionType;
}
