/*
 * Hosts the loading screen for one nav document: newInstanceWithNavDoc stores it in the arguments,
 * onCreate reads it back and builds a LoadPdfPresenter around this fragment, and onStart asks that
 * presenter to load. The presenter drives the screen through the View methods and finally removes
 * the fragment. While started, the fragment listens for back presses on its PrireRoActivity host,
 * and a back press cancels the load; onDestroy stops it.
 */
package com.prirero.android.pdf.loading;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.models.navdoc.DocumentNavDoc;

public class LoadPdfFragment extends Fragment
        implements PrireRoActivity.BackPressedListener, LoadPdfContract.View{
    /**
     * Bundle key under which the nav document is stored and read back.
     */
    private static String NAV_DOC_ARG = "nav_doc_arg";

    private ProgressBar progressBar;
    private DocumentNavDoc navDocument;

    private LoadPdfContract.UserActionsListener userActionsListener;
    /**
     * Set on the first onStart and never cleared, so loadPdf runs at most once per instance.
     */
    private boolean pdfLoadStarted;

    public LoadPdfFragment() {
        // Required empty public constructor
    }

    public static LoadPdfFragment newInstanceWithNavDoc(@NonNull DocumentNavDoc navDoc) {
        Preconditions.checkNotNull(navDoc, "NavDocument is NULL!");

        Bundle args = new Bundle();
        args.putSerializable(NAV_DOC_ARG, navDoc);

        LoadPdfFragment fragment = new LoadPdfFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the arguments set by newInstanceWithNavDoc; the presenter made here lives as
        // long as this instance.
        navDocument =(DocumentNavDoc) getArguments().getSerializable(NAV_DOC_ARG);
        Preconditions.checkNotNull(navDocument, "NavDocument is NULL!");
        this.userActionsListener = new LoadPdfPresenter(this, navDocument);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_load_pdf, container, false);

        // progressBar exists only after inflation, so showProgressBar and hideProgressBar depend
        // on being called after onCreateView.
        progressBar = root.findViewById(R.id.progressBar);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started only on the first onStart, so returning to a stopped fragment does not start
        // another load on the same presenter.
        if (!pdfLoadStarted) {
            pdfLoadStarted = true;
            userActionsListener.loadPdf();
        }
        // Registered on every start and removed in onStop, so back presses reach this fragment
        // only while it is started.
        registerBackPressListener();
    }

    /**
     * Casts the host, so the activity must be a PrireRoActivity.
     */
    private void registerBackPressListener() {
        ((PrireRoActivity)getActivity()).registerBackPressedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBackPressListener();
    }

    private void unregisterBackPressListener() {
        ((PrireRoActivity)getActivity()).removeBackPressedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The load belongs to this instance; a fragment the system recreates starts its own.
        userActionsListener.stopPdfLoading();
    }

    @Override
    public void showProgressBar() {
       progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showCancel() {

    }

    @Override
    public void hideCancel() {

    }

    @Override
    public void dismiss(@NonNull LoadPdfContract.ViewDismissedCallback fragmentDismiss) {
        Preconditions.checkNotNull(fragmentDismiss, "ViewDismissedCallback is NULL!");
        // commitNowAllowingStateLoss removes the fragment synchronously, even after state is
        // saved, so the callback below runs once removal is done.
        getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
        fragmentDismiss.onDismissed();
    }

    @Override
    public void showToastMessage(@NonNull String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onBackPressed() {
        // Back always takes the presenter's cancel path, and the method returns true every time.
        userActionsListener.cancelPdfLoading();
        return true;
    }
}
