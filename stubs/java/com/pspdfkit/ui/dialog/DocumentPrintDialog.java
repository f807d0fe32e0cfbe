// Stand-in for the PDF SDK's DocumentPrintDialog (not served): called members only.

package com.pspdfkit.ui.dialog;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class DocumentPrintDialog {

    public interface PrintDialogListener {

        void onAccept(com.pspdfkit.document.printing.PrintOptions printOptions);

        void onDismiss();
    }
}
