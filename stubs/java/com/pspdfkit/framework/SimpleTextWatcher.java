// Stand-in for the PDF SDK's SimpleTextWatcher (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class SimpleTextWatcher implements android.text.TextWatcher {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
    @Override public void afterTextChanged(android.text.Editable s) { }
}
