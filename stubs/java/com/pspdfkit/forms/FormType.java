// Stand-in for the PDF SDK's forms model (not served): called members only.
package com.pspdfkit.forms;

public enum FormType {
    UNDEFINED, PUSHBUTTON, CHECKBOX, RADIOBUTTON, TEXT, LISTBOX, COMBOBOX, SIGNATURE
}
