// Stand-in for the PDF engine's data sink options (not served): called members only.
package com.pspdfkit.framework.jni;

public enum NativeDataSinkOption {
    DATA_SINK_OPTION_NEW_FILE, DATA_SINK_OPTION_APPEND_TO_FILE
}
