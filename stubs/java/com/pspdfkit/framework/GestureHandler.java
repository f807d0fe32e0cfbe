// Stand-in for the PDF SDK's GestureHandler (not served): called members only.

package com.pspdfkit.framework;

/** Something that takes part in the touch handling of a page. */
public interface GestureHandler {
}
