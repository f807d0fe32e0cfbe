// Stand-in for the PDF engine's form field types (not served): called members only.
package com.pspdfkit.framework.jni;

public enum NativeFormType {
    UNKNOWN, PUSHBUTTON, CHECKBOX, RADIOBUTTON, TEXT, LISTBOX, COMBOBOX, SIGNATURE
}
