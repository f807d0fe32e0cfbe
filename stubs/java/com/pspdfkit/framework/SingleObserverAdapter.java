// Stand-in for the PDF SDK's SingleObserverAdapter (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class SingleObserverAdapter implements io.reactivex.SingleObserver<Object> {
    @Override public void onSubscribe(io.reactivex.disposables.Disposable d) { }
    @Override public void onSuccess(Object value) { }
    @Override public void onError(Throwable e) { }
}
