// Stand-in for the PDF SDK's DocumentSharingDialog (not served): called members only.

package com.pspdfkit.ui.dialog;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class DocumentSharingDialog {

    public interface SharingDialogListener {

        void onAccept(com.pspdfkit.document.sharing.SharingOptions sharingOptions);

        void onDismiss();
    }
}
