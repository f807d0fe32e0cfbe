// Stand-in for the PDF SDK's signature picker dialog (not served): called members only.
// A dialog around the SDK's SignaturePickerView: it keeps the signatures drawn in this run and hands the one picked
// to the listener.
package com.pspdfkit.ui.signatures;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.configuration.forms.SignaturePickerOrientation;
import com.pspdfkit.framework.SignaturePickerView;
import com.pspdfkit.signatures.Signature;

import java.util.ArrayList;
import java.util.List;

public class SignaturePickerFragment extends DialogFragment implements SignaturePickerView.Listener {

    public interface OnSignaturePickedListener {
        void onSignaturePicked(@NonNull Signature signature);

        void onDismiss();
    }

    /** The signatures drawn while the app runs. */
    private static final List<Signature> SIGNATURES = new ArrayList<>();

    @Nullable private OnSignaturePickedListener listener;
    @NonNull private SignaturePickerOrientation orientation = SignaturePickerOrientation.AUTOMATIC;

    public void setOnSignaturePickedListener(@Nullable OnSignaturePickedListener listener) {
        this.listener = listener;
    }

    public void setSignaturePickerOrientation(@NonNull SignaturePickerOrientation orientation) {
        this.orientation = orientation;
    }

    public void showSignaturePicker(@NonNull FragmentManager fragmentManager, @NonNull String tag) {
        show(fragmentManager, tag);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SignaturePickerView view = new SignaturePickerView(inflater.getContext());
        view.setListener(this);
        view.setOrientation(orientation);
        synchronized (SIGNATURES) {
            view.setItems(new ArrayList<>(SIGNATURES));
        }
        return view;
    }

    @Override
    public void onSignaturePicked(@NonNull Signature signature) {
        if (listener != null) {
            listener.onSignaturePicked(signature);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onSignatureAdded(@NonNull Signature signature) {
        synchronized (SIGNATURES) {
            SIGNATURES.add(signature);
        }
    }

    @Override
    public void onSignaturesDeleted(@NonNull List<Signature> signatures) {
        synchronized (SIGNATURES) {
            SIGNATURES.removeAll(signatures);
        }
    }

    @Override
    public void onPickerClosed() {
        dismissAllowingStateLoss();
    }

    @Override
    public void lockLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void restoreOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onAddModeChanged(boolean listMode) {
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private void setRequestedOrientation(int orientation) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
