// Stand-in for the PDF SDK's UriAction (not served): called members only.

package com.pspdfkit.annotations.actions;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class UriAction extends Action {

    public String getUri() { return null; }
}
