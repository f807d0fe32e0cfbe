/*
 * A function that does nothing when executed and ignores its fragment.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

public class EmptyFunction extends PrireRoFunction {

    @Override
    public void execute(Fragment frg) {
    }
}
