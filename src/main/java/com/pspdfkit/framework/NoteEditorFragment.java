/*
 * Builds a note editor presenter for the annotation once both that annotation and a context are
 * present, binds it to a NoteEditorLayout view, and carries the presenter's state across stop and
 * recreation. createPresenter is called from onAttach, onAnnotationSet and onStart, whichever
 * comes last with all prerequisites met. It binds immediately if the layout already exists, and
 * onStart binds again for a presenter made before onCreateView. onStop captures the state and
 * unbinds. onSaveInstanceState writes that state, or the live presenter's, into the Bundle, and
 * onCreateView reads it back.
 */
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

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a note editor presenter that lives from attach, setAnnotation or onStart until onStop;
 * presenterState carries state across stop/start and across recreation.
 */
public class NoteEditorFragment extends NoteEditorBaseFragment implements NoteEditorLayout.OnDismissViewListener, NoteEditorLayout.StatusBarColorCallback {
    /**
     * Non-null from createPresenter until onStop unbinds it; at most one exists at a time, because
     * createPresenter only builds when this is null.
     */
    @Nullable private NoteEditorPresenterImpl presenter;
    /**
     * Replaced on each onCreateView; bindPresenterToView does nothing while it is null.
     */
    @Nullable private NoteEditorLayout noteEditorLayout;
    /**
     * Set from the Bundle in onCreateView or captured in onStop; cleared after a successful bind
     * or once written to the Bundle.
     */
    @Nullable private NoteEditorContract.BackPressHandler presenterState;

    /**
     * Only set through onAnnotationSet; until then createPresenter builds nothing.
     */
    @Nullable
    private Annotation annotation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment registers itself for dismiss and status bar color events on each newly
        // created layout.
        noteEditorLayout = new NoteEditorLayout(getContext());
        noteEditorLayout.setOnDismissViewListener(this);
        noteEditorLayout.setStatusBarColorCallback(this);

        if (savedInstanceState != null) {
            Parcelable parcelable = savedInstanceState.getParcelable("NoteEditorFragment.PresenterState");
            // The instanceof check also drops the null that getParcelable returns when the key is
            // absent.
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
        // The keyboard is only hidden when the dialog holds a focused view whose window token can
        // be passed to the input manager.
        if (context != null && dialog != null && dialog.getCurrentFocus() != null) {
            // Hide the keyboard.
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
        }
        // Prefer the state preserved in onStop over the presenter's current state.
        if (presenterState == null && presenter != null && presenter.isViewAttached()) {
            // Reached only when onStop kept no state, that is, while the presenter is still bound.
            presenterState = presenter.getPresenterState();
        }
        // Only the SavedPresenterState kind of BackPressHandler can go into the Bundle; any other
        // kind stays in the field.
        if (presenterState instanceof SavedPresenterState) {
            SavedPresenterState savedState = (SavedPresenterState) presenterState;
            // Same key that onCreateView reads back.
            outState.putParcelable("NoteEditorFragment.PresenterState", savedState);
            // Reset after saving.
            presenterState = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After an earlier onStop the presenter is null, so a fresh one is built and bound here.
        // The next call then finds the view attached and returns, and otherwise binds a presenter
        // made in onAttach or onAnnotationSet before the layout existed.
        createPresenter();
        bindPresenterToView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A presenter that was created but never bound is left in place across the stop.
        if (presenter != null && presenter.isViewAttached()) {
            presenterState = presenter.getPresenterState();
            // unbind from view.
            presenter.view = null;
            // Dropping the reference lets the next onStart build a new presenter.
            presenter = null;
        }
    }

    @Override
    public final void onStatusBarColorChanged(int newColor) {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // setStatusBarColor exists from API 21; on older versions the color change is ignored.
            if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The window must draw system bar backgrounds and not be translucent for the
                // status bar color to show.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(newColor);
            }
        }
    }

    private void bindPresenterToView() {
        // Skips binding when there is no presenter yet, it is already bound, or no layout has been
        // created.
        if (presenter != null && !presenter.isViewAttached() && noteEditorLayout != null) {
            // wire up model and view.
            presenter.view = noteEditorLayout;
            noteEditorLayout.setPresenter(presenter);
            presenter.applyColor(presenter.model.getColor(), false);
            // The root annotation is the first card; it is handed to RepliesLoadedConsumer
            // together with the loaded annotations, delivered on the main thread.
            List<NoteEditorCardItem> cards = new ArrayList<>();
            cards.add(presenter.model.getAnnotation());
            presenter.model.loadAnnotations().observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new RepliesLoadedConsumer(presenter, cards, noteEditorLayout, presenter.model.getAnnotation()));
            presenterState = null; // reset presenter state after binding.
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Context is available from here on, but without an annotation this call builds nothing.
        createPresenter();
    }

    @Override
    protected final void onAnnotationSet(@NonNull Annotation annotation) {
        this.annotation = annotation;
        createPresenter();
    }

    private void createPresenter() {
        Context context = getContext();
        if (presenter == null && annotation != null && context != null) {
            // configuration, preferencesManager, document and editor come from
            // NoteEditorBaseFragment.
            NoteEditorModelImpl model = new NoteEditorModelImpl(context, annotation, configuration, preferencesManager, document.getAnnotationProvider(), editor);
            presenter = new NoteEditorPresenterImpl(model);
            bindPresenterToView();
        }
    }
}
