/*
 * Shows an untitled Material light dialog that only inflates the compressing_video_dialog layout
 * and cannot be cancelled. Back presses and outside taps cannot close it, so whoever shows it must
 * also dismiss it.
 */
package com.prirero.android.fragments.dialogs.feed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.prirero.android.R;

public class CompressingVideoDialog extends DialogFragment {

    public static CompressingVideoDialog newInstance() {
        return new CompressingVideoDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // With cancelable set to false, back presses and touches outside the dialog are ignored.
        setCancelable(false);

        // requestWindowFeature must run before the dialog's content is set, so it comes here,
        // ahead of returning the inflated view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.compressing_video_dialog, container, false);
    }

}
