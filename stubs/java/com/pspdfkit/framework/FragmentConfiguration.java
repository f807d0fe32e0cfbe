// Stand-in for the PDF SDK's fragment configuration (not served): called members only.

package com.pspdfkit.framework;

/** The settings a viewer fragment was made with; the view coordinator only keeps it. */
public class FragmentConfiguration {
}
