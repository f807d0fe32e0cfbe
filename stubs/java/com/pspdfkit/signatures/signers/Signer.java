// Stand-in for the PDF SDK's Signer (not served): called members only.

package com.pspdfkit.signatures.signers;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public abstract class Signer {

    public String getDisplayName() { return null; }
}
