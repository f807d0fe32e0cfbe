// Stand-in for the PDF SDK's FormType (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public enum FormType {
    CHECKBOX, COMBOBOX, LISTBOX, PUSHBUTTON, RADIOBUTTON, SIGNATURE, TEXT, UNDEFINED;
}
