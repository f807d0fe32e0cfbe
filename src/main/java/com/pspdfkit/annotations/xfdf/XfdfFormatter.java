package com.pspdfkit.annotations.xfdf;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.forms.FormField;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.OutputStream;
import java.util.List;

/**
 * This class deals with parsing and generating XFDF form data.
 * <p/>
 * For more documentation check out the {@link com.pspdfkit.document.formatters.XfdfFormatter} class.
 *
 * @deprecated Use {@link com.pspdfkit.document.formatters.XfdfFormatter}.
 */
@Deprecated
public final class XfdfFormatter {

    /**
     * The async variant returns the Single that the replacement class returns.
     */
    @Deprecated
    public static Single<List<Annotation>> parseXfdfAsync(@NonNull PdfDocument document, @NonNull DataProvider dataProvider) {
        // Each method only forwards to the same-named method in the document formatters package
        // and adds no behavior of its own, so changes to parsing or writing belong there.
        return com.pspdfkit.document.formatters.XfdfFormatter.parseXfdfAsync(document, dataProvider);
    }

    /**
     * Parses an XFDF document into a list of annotations.
     *
     * @param document The PDF document that will be associated with the annotations.
     * @param dataProvider The {@link DataProvider} that contains the XFDF document to parse.
     * @return A list of annotations contained in the XFDF document.
     */
    @Deprecated
    @NonNull
    public static List<Annotation> parseXfdf(@NonNull PdfDocument document, @NonNull DataProvider dataProvider) {
        // The result is passed through exactly as the replacement class returns it.
        return com.pspdfkit.document.formatters.XfdfFormatter.parseXfdf(document, dataProvider);
    }

    @Deprecated
    public static Completable writeXfdfAsync(@NonNull PdfDocument document, @NonNull List<Annotation> annotations, @NonNull List<FormField> formFields, @NonNull OutputStream outputStream) {
        return com.pspdfkit.document.formatters.XfdfFormatter.writeXfdfAsync(document, annotations, formFields, outputStream);
    }

    /**
     * Writes an XFDF document containing the specified annotations to the given {@link OutputStream}.
     *
     * @param document The PDF document that the annotations and form fields are associated with.
     * @param annotations The annotations to write to the document.
     * @param formFields The form fields to write to the document.
     * @param outputStream The {@link OutputStream} to write the XFDF document to.
     */
    @Deprecated
    public static void writeXfdf(@NonNull PdfDocument document, @NonNull List<Annotation> annotations, @NonNull List<FormField> formFields, @NonNull OutputStream outputStream) {
        // Whatever the replacement method does with the output stream applies here unchanged,
        // since this call adds nothing around it.
        com.pspdfkit.document.formatters.XfdfFormatter.writeXfdf(document, annotations, formFields, outputStream);
    }

    //Private constructor to prevent instantiation.
    private XfdfFormatter() {
    }
}
