/*
 * Adapts the native document processor to Rx and decides whether a save needs new security
 * settings. createProcessorDelegate turns native callbacks into events on one FlowableEmitter:
 * progress becomes onNext, error becomes onError and completion becomes onComplete, while
 * isCanceled exposes the emitter's cancellation to the native side. createSecurityOptions compares
 * a document with the requested save options and returns native security options only when
 * something changed and the license allows it.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessorException;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeDocumentSecurityOptions;
import com.pspdfkit.framework.jni.NativePDFVersion;
import com.pspdfkit.framework.jni.NativeProcessorDelegate;
import com.pspdfkit.framework.jni.NativeProcessorErrorType;

import io.reactivex.FlowableEmitter;

/**
 * This class represents bridge used to communicate to native code. It interacts directly with JNI.
 */
public final class ProcessorBridge {

    @NonNull
    public static NativeProcessorDelegate createProcessorDelegate(@NonNull final FlowableEmitter<? super PdfProcessor.ProcessorProgress> emitter) {
        return new NativeProcessorDelegate() {
            @Override
            public final void progress(int page, int pageCount) {
                emitter.onNext(new PdfProcessor.ProcessorProgress(page, pageCount));
            }

            @Override
            @NonNull
            public final void error(@NonNull NativeProcessorErrorType errorType, @NonNull String errorMessage) {
                // Skipping when cancelled keeps an error that arrives after the subscriber has
                // gone from reaching onError; the log entry is skipped too.
                if (!emitter.isCancelled()) {
                    Logger.log(7, "PSPDFKit.Processor", "Error while processing document [" + errorType.toString() + "] " + errorMessage, new Object[0]);
                    emitter.onError(new PdfProcessorException(errorMessage));
                }
            }

            @Override
            public final void completion(boolean isError, @Nullable String destinationFilepath) {
                // Completes the stream whatever isError says and ignores the path; only error()
                // emits failures.
                emitter.onComplete();
            }

            @Override
            public final boolean isCanceled() {
                return emitter.isCancelled();
            }
        };
    }

    @Nullable
    public static NativeDocumentSecurityOptions createSecurityOptions(@Nullable PdfDocument document, @NonNull DocumentSaveOptions options) {
        NativeDocumentSecurityOptions securityOptions = null;

        // A null document, or one whose password, major and minor PDF version and permissions all
        // match the options, leaves the result null.
        if (document != null) {
            // Check for password change, changed PDF version and modified permission set...
            if (!ByteUtils.areEqual(document.getInternal().getPassword(), options.getPassword()) ||
                    options.getPdfVersion().getMajorVersion() != document.getPDFVersion().getMajorVersion() ||
                    options.getPdfVersion().getMinorVersion() != document.getPDFVersion().getMinorVersion() ||
                    !options.getPermissions().equals(document.getPermissions())) {

                // The license check runs only once a change is found, so saves that change nothing
                // work without the feature.
                if (!Analytics.getLicense().hasDocumentEditorFeature()) {
                    throw new InvalidPSPDFKitLicenseException("Changing document password, permissions or PDF version requires document editor feature in your license!");
                }

                // The new password fills both of the first two arguments, and the major and minor
                // versions are narrowed to bytes.
                securityOptions = new NativeDocumentSecurityOptions(options.getPassword(),
                        options.getPassword(),
                        options.getPdfVersion().getMaxEncryptionKeyLength(), // Maximum key length available for PDF version.
                        NativeConverters.permissionsToNativePermissions(options.getPermissions()),
                        new NativePDFVersion((byte)options.getPdfVersion().getMajorVersion(),
                                (byte)options.getPdfVersion().getMinorVersion()), null);
            }
        }

        return securityOptions;
    }
}
