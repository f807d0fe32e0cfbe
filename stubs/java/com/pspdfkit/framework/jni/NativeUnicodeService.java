// Stand-in for the PDF engine's unicode service hook (not served): called members only.
package com.pspdfkit.framework.jni;

import com.pspdfkit.datastructures.Range;

import java.util.ArrayList;
import java.util.EnumSet;

public abstract class NativeUnicodeService {

    public abstract String lowercaseString(String text);

    public abstract String uppercaseString(String text);

    public abstract ArrayList<String> splitIntoCodepoints(String text);

    public abstract ArrayList<Range> regexSearch(String text, String pattern, EnumSet<NativeCompareOptionsFlags> options);
}
