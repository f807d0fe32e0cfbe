// Stand-in for the PDF SDK's RichMediaExecuteAction (not served): called members only.

package com.pspdfkit.annotations.actions;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class RichMediaExecuteAction extends Action {
}
