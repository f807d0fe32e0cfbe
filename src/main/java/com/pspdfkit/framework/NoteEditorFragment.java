package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.pspdfkit.annotations.Annotation;

/**
 * Hosts a note editor presenter that lives from attach or setAnnotation until onStop;
 * presenterState carries state across stop/start and across recreation.
 */
public class NoteEditorFragment extends NoteEditorBaseFragment implements NoteEditorLayout.OnDismissViewListener, NoteEditorLayout.StatusBarColorCallback {
    @Nullable private NoteEditorPresenter presenter;
    @Nullable private NoteEditorLayout noteEditorLayout;
    @Nullable private NoteEditorContract.BackPressHandler presenterState;

    @Nullable
    private Annotation annotation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        noteEditorLayout = new NoteEditorLayout(getContext());
        noteEditorLayout.setOnDismissViewListener(this);
        noteEditorLayout.setStatusBarColorCallback(this);

        // A restored state is held until the presenter binds, which consumes and clears it.
        if (savedInstanceState != null) {
            Parcelable parcelable = savedInstanceState.getParcelable("NoteEditorFragment.PresenterState");
            if (parcelable instanceof SavedPresenterState) {
                presenterState = (SavedPresenterState) parcelable;
            }
        }
        return noteEditorLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Context context = getContext();
        Dialog dialog = getDialog();
        if (context != null && dialog != null && dialog.getCurrentFocus() != null) {
            // Hide the keyboard.
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
        }
        // Prefer the state preserved in onStop over the presenter's current state.
        if (presenterState == null && presenter != null && presenter.isBoundToView()) {
            presenterState = presenter.getState();
        }
        // Only SavedPresenterState is parcelable, so other handler states are not written to the
        // bundle.
        if (presenterState instanceof SavedPresenterState) {
            SavedPresenterState savedState = (SavedPresenterState) presenterState;
            outState.putParcelable("NoteEditorFragment.PresenterState", savedState);
            // Reset after saving.
            presenterState = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        bindPresenterToView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The presenter is dropped after capturing its state, so the next bind needs a new
        // presenter from createPresenter.
        if (presenter != null && presenter.isBoundToView()) {
            presenterState = presenter.getState();
            // unbind from view.
            presenter.unbindFromView();
            presenter = null;
        }
    }

    @Override
    public final void onStatusBarColorChanged(int newColor) {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // Status bar coloring needs API 21; the translucent flag must be cleared or the color
            // is not drawn.
            if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(newColor);
            }
        }
    }

    private void bindPresenterToView() {
        // Binding needs both a presenter and the layout, so it runs from whichever of onStart,
        // onAttach or setAnnotation comes last.
        if (presenter != null && !presenter.isBoundToView() && noteEditorLayout != null) {
            // wire up model and view.
            presenter.bindToView(noteEditorLayout, presenterState);
            presenterState = null; // reset presenter state after binding.
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        createPresenter();
    }

    @Override
    protected final void setAnnotation(@NonNull Annotation annotation) {
        this.annotation = annotation;
        createPresenter();
    }

    private void createPresenter() {
        Context context = getContext();
        // Needs both an annotation and an attached context; with either missing, creation waits
        // for the other call.
        if (presenter == null && annotation != null && context != null) {
            NoteEditorModel model = new NoteEditorModel(context, annotation, document, pageIndex, annotationProvider.getConfiguration(), settings);
            presenter = new NoteEditorPresenter(model);
            bindPresenterToView();
        }
    }
}
