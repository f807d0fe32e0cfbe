/*
 * Defines a callback that takes a response body, status code, error flag and error message.
 * CppProxy forwards each call to a native object named by a long handle, and frees that object
 * through nativeDestroy, either on an explicit destroy or when finalized.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NativeResponseCallback {
  public abstract void didReceiveResponse(@Nullable byte[] data, int statusCode, boolean hasError, @Nullable String errorString);

  public static final class CppProxy extends NativeResponseCallback
  {
    private final long nativeRef;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private CppProxy(long nativeRef)
    {
      // Zero is refused, so every proxy holds a non-zero handle.
      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
      this.nativeRef = nativeRef;
    }

    private native void nativeDestroy(long nativeRef);
    public final void destroy()
    {
      // getAndSet lets only the first caller see false, so repeated, concurrent or
      // finalizer-driven destroy calls free the native object once.
      boolean destroyed = this.destroyed.getAndSet(true);
      if (!destroyed) nativeDestroy(this.nativeRef);
    }
    protected final void finalize() throws Throwable
    {
      destroy();
      super.finalize();
    }

    public final void didReceiveResponse(byte[] data, int statusCode, boolean hasError, String errorString)
    {
      // This check runs only when assertions are enabled.
      assert !this.destroyed.get() : "trying to use a destroyed object";
      native_didReceiveResponse(this.nativeRef, data, statusCode, hasError, errorString);
    }
    private native void native_didReceiveResponse(long _nativeRef, byte[] data, int statusCode, boolean hasError, String errorString);
  }
}
