// Stand-in for the PDF engine's processor delegate (not served): called members only.
package com.pspdfkit.framework.jni;

public abstract class NativeProcessorDelegate {

    public abstract void progress(int currentPage, int totalPages);

    public abstract void completion(boolean success, String message);

    public abstract void error(NativeProcessorErrorType type, String message);

    public abstract boolean isCanceled();
}
