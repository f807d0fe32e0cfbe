// Stand-in for the PDF SDK's ImageInfo (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class ImageInfo {
    public Object height;
    public Object mimeType;
    public Object orientation;
    public Object width;

    public static ImageInfo read(android.content.Context a0, android.net.Uri a1) { return null; }
}
