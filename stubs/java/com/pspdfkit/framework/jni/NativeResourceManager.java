// Stand-in for the PDF engine's resource manager (not served): called members only.
package com.pspdfkit.framework.jni;

public final class NativeResourceManager {
}
