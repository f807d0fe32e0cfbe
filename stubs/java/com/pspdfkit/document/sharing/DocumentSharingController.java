// Stand-in for the PDF SDK's DocumentSharingController (not served): called members only.

package com.pspdfkit.document.sharing;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public interface DocumentSharingController {

    void onAttach(android.support.v4.app.FragmentActivity activity);

    void onDetach();
}
