// Stand-in for the PDF SDK's ResultObserver (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ResultObserver {

    public void onError(Throwable a0) {}

    public void onSuccess(android.net.Uri a0) {}
}
