// Stand-in for the PDF SDK's XfdfFormatter (not served): called members only.

package com.pspdfkit.document.formatters;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

/**
 * Every method here does nothing: parsing gives null and writing puts nothing in the stream,
 * unlike the SDK, which reads and writes XFDF.
 */
public class XfdfFormatter {

    public static java.util.List<com.pspdfkit.annotations.Annotation> parseXfdf(com.pspdfkit.document.PdfDocument document, com.pspdfkit.document.providers.DataProvider dataProvider) { return null; }

    public static io.reactivex.Single<java.util.List<com.pspdfkit.annotations.Annotation>> parseXfdfAsync(com.pspdfkit.document.PdfDocument document, com.pspdfkit.document.providers.DataProvider dataProvider) { return null; }

    public static void writeXfdf(com.pspdfkit.document.PdfDocument document, java.util.List<com.pspdfkit.annotations.Annotation> annotations, java.util.List<com.pspdfkit.forms.FormField> formFields, java.io.OutputStream outputStream) {}

    public static io.reactivex.Completable writeXfdfAsync(com.pspdfkit.document.PdfDocument document, java.util.List<com.pspdfkit.annotations.Annotation> annotations, java.util.List<com.pspdfkit.forms.FormField> formFields, java.io.OutputStream outputStream) { return null; }
}
