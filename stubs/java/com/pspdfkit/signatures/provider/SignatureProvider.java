// Stand-in for the PDF SDK's SignatureProvider (not served): called members only.

package com.pspdfkit.signatures.provider;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public interface SignatureProvider {

    EncryptionAlgorithm getEncryptionAlgorithm();

    byte[] signData(byte[] a0, com.pspdfkit.signatures.HashAlgorithm a1);

    public static class EncryptionAlgorithm {
    }
}
