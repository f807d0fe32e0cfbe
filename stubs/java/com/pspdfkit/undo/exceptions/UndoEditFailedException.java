// Stand-in for the PDF SDK's UndoEditFailedException (not served): called members only.

package com.pspdfkit.undo.exceptions;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class UndoEditFailedException extends RuntimeException {
}
