// Stand-in for the PDF SDK's DefaultEmbeddedFileSharingController (not served): called members only.

package com.pspdfkit.document.sharing;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class DefaultEmbeddedFileSharingController {

    public DefaultEmbeddedFileSharingController(android.support.v4.app.FragmentActivity a0, com.pspdfkit.document.sharing.ShareTarget a1) {
    }
    public DefaultEmbeddedFileSharingController() {
    }
}
