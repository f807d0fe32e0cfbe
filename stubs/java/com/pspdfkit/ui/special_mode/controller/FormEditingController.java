// Stand-in for the PDF SDK's FormEditingController (not served): called members only.

package com.pspdfkit.ui.special_mode.controller;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public interface FormEditingController {
}
