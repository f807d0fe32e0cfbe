/*
 * Exposes one method, testMe, which prints a fixed line to standard output.
 */
package com.prirero.android.appscripts.v8.context;

public class JavaAnchorOfJsSharedForAsEvent {

    public void testMe() {
        System.out.println("testMe is called");
    }
}
