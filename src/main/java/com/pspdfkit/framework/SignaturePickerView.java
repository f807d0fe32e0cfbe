package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.configuration.forms.SignaturePickerOrientation;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.signatures.SignatureManager;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for a collection of signatures defined by a {@link SignatureManager}.
 */
@SuppressLint("ViewConstructor")
public final class SignaturePickerView extends RelativeLayout
        implements AddSignatureView.SignatureAcceptListener, SignatureAdapter.Listener {

    /**
     * Implemented by consumers of this class to receive callbacks about picker state changes.
     */
    public interface Listener {

        /**
         * Called when a signature is picked.
         *
         * @param signature the picked signature.
         */
        void onSignaturePicked(@NonNull Signature signature);

        /**
         * Called when a new signature is added.
         *
         * @param signature the new signature.
         */
        void onSignatureAdded(@NonNull Signature signature);

        /**
         * Called when one or more existing signatures are deleted.
         *
         * @param signatures the deleted signatures.
         */
        void onSignaturesDeleted(@NonNull List<Signature> signatures);

        /**
         * Called when the picker wants to be closed.
         */
        void onPickerClosed();

        /**
         * Called when add mode is entered and the orientation should be locked to landscape.
         */
        void lockLandscape();

        /**
         * Called when add mode is entered and the orientation should be locked to portrait.
         */
        void lockPortrait();

        /**
         * Called to restore the orientation to what the SignaturePickerView expects.
         */
        void restoreOrientation();

        /**
         * Called when this picker enters or leaves add mode.
         *
         * @param listMode whether the picker is now in list mode.
         */
        void onAddModeChanged(boolean listMode);
    }

    /**
     * Registered listener or null.
     */
    @Nullable
    Listener listener;

    /**
     * List adapter for all existing signatures.
     */
    private final SignatureAdapter adapter = new SignatureAdapter();

    /**
     * Title bar containing either "Add signature" or "Signatures".
     */
    private SignatureInfoTitleView titleView;

    /**
     * Container for the empty view message and the signature list.
     */
    private View emptyContainer;

    /**
     * Add signature view used in "add mode".
     */
    AddSignatureView addSignatureView;

    /**
     * FAB for adding new signatures. Only visible if there are no selected signatures.
     */
    private FloatingActionButton addButton;

    /**
     * FAB for deleting all selected signatures. Only visible if there are some selected signatures.
     */
    private FloatingActionButton deleteButton;

    /**
     * Whether the view is displayed in fullscreen mode.
     */
    private boolean fullscreen = false;

    /**
     * Orientation mode.
     */
    @NonNull
    private SignaturePickerOrientation orientation = SignaturePickerOrientation.AUTOMATIC;

    /**
     * Click listener for internal click activity.
     */
    private ClickHandler clickHandler = new ClickHandler();

    /**
     * The background color of the view.
     */
    @ColorInt
    private int backgroundColor;

    /**
     * The radius of the corners for the view.
     */
    private int cornerRadius;

    /**
     * Whether add mode is enabled.
     */
    private boolean addMode = false;

    /**
     * Whether the item list has been loaded once.
     */
    private boolean itemsLoaded = false;

    /**
     * Whether add mode can be enabled.
     */
    private boolean addEnabled = true;

    /**
     * Handles click events for this view.
     */
    final class ClickHandler implements OnClickListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onClick(View view) {
            if (view == titleView.getBackButton()) {
                handleBack();
            } else if (view == addButton) {
                switchToAddMode(true);
            } else if (view == deleteButton && listener != null && !adapter.selectedSignatures.isEmpty()) {
                // The selection is copied into a new list before it is cleared, so the listener
                // receives the deleted signatures as they were when delete was pressed.
                listener.onSignaturesDeleted(new ArrayList<>(adapter.selectedSignatures));
                adapter.clearSelection();
                showDeleteMode();
            }
        }
    }

    /**
     * Creates a new signature picker view.
     *
     * @param context the context used to access styles.
     */
    public SignaturePickerView(Context context) {
        // Wraps the context in the picker style so that views inflated from getContext() resolve
        // the signature layout attributes.
        super(new ContextThemeWrapper(context,
                ThemeHelper.resolveStyleResource(context, Style.DEFAULT_STYLE_ATTR, Style.DEFAULT_STYLE)));
        initViews(context);
    }

    /**
     * Sets the listener for this view.
     *
     * @param listener the new listener.
     */
    public final void setListener(@NonNull Listener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the current list of signatures.
     *
     * @param signatures the new list of signatures.
     */
    public final void setItems(@NonNull List<Signature> signatures) {
        adapter.setSignatures(signatures);
        // The first load with no signatures opens add mode without animation and disables list
        // mode, so back then closes the picker instead of showing an empty list. Later empty lists
        // do not trigger this.
        if (!itemsLoaded && signatures.isEmpty()) {
            addEnabled = false;
            switchToAddMode(false);
        }
        itemsLoaded = true;
    }

    /**
     * Initialized all the views.
     *
     * @param context the context used to access styles.
     */
    private void initViews(Context context) {
        removeAllViews();

        SignatureBackgroundHelper backgroundHelper = new SignatureBackgroundHelper(context);
        Style style = new Style(context);
        // Read before addMode is changed at the end of this method; after a restore addMode is
        // already true, so the views are built directly in add mode.
        boolean listMode = !addMode;
        backgroundColor = style.backgroundColor;
        cornerRadius = backgroundHelper.getCornerRadius();
        setBackgroundColor(backgroundColor);

        // Set up the list adapter.
        adapter.listener = this;

        // Set up the title view.
        titleView = new SignatureInfoTitleView(context, backgroundHelper);
        titleView.setId(R.id.pspdf__signature_layout_title_view);
        titleView.setTitle(listMode ? R.string.pspdf__signatures : R.string.pspdf__add_signature);
        titleView.setBackButtonOnClickListener(clickHandler);
        addView(titleView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Set up common layout parameters for the empty container and signature add view.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // These params are shared by the empty container and the add view, so both fill the area
        // below the title and overlap; only one is visible at a time.
        params.addRule(RelativeLayout.BELOW, titleView.getId());

        // Empty container with list or empty view.
        emptyContainer = LayoutInflater.from(getContext())
                .inflate(R.layout.pspdf__recycler_view_with_empty_message, this, false);
        emptyContainer.setLayoutParams(params);
        emptyContainer.setVisibility(listMode ? VISIBLE : GONE);
        addView(emptyContainer);

        final TextView emptyText = emptyContainer.findViewById(R.id.pspdf__empty_text);
        emptyText.setVisibility(adapter.getItemCount() == 0 ? VISIBLE : GONE);
        emptyText.setText(R.string.pspdf__no_signatures);

        final RecyclerView recyclerView = emptyContainer.findViewById(R.id.pspdf__recycler_view);
        recyclerView.setId(R.id.pspdf__signature_items_list);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));
        recyclerView.setVisibility(adapter.getItemCount() == 0 ? GONE : VISIBLE);

        // Hide the list and show the empty view if the adapter is empty.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // A removal triggers the same empty-or-list visibility check as a full change.
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onChanged() {
                if (adapter.getItemCount() == 0) {
                    recyclerView.setVisibility(GONE);
                    emptyText.setVisibility(VISIBLE);
                } else {
                    recyclerView.setVisibility(VISIBLE);
                    emptyText.setVisibility(GONE);
                }
            }
        });

        // Signature add view.
        addSignatureView = new AddSignatureView(context);
        addSignatureView.setSigners(SignatureManager.getSigners());
        addSignatureView.setListener(this);
        addSignatureView.setId(R.id.pspdf__signature_layout_add_new_signature);
        addSignatureView.setLayoutParams(params);
        addSignatureView.setVisibility(listMode ? GONE : VISIBLE);
        addView(addSignatureView);

        // Request focus here so that the signature pad isn't focused initially and doesn't pop up
        // the keyboard.
        setFocusableInTouchMode(true);
        requestFocus();

        // FAB for adding new signatures.
        int size = DimensionUtils.dpToPx(context, 56);
        // 56 dp matches SIZE_NORMAL, and both margins are 16 dp. At a density of 2.0 this gives
        // 112 px and 32 px.
        LayoutParams fabParams = new LayoutParams(size, size);
        fabParams.alignWithParent = true;
        fabParams.addRule(ALIGN_PARENT_BOTTOM);
        fabParams.addRule(ALIGN_PARENT_END);
        fabParams.setMarginEnd(DimensionUtils.dpToPx(context, 16));
        fabParams.bottomMargin = DimensionUtils.dpToPx(context, 16);
        addButton = new FloatingActionButton(context);
        addButton.setId(R.id.pspdf__signature_fab_add_new_signature);
        addButton.setCompatElevation(DimensionUtils.dpToPx(context, 4));
        addButton.setUseCompatPadding(true);
        addButton.setSize(FloatingActionButton.SIZE_NORMAL);
        addButton.setBackgroundTintList(ColorStateList.valueOf(style.addIconBackgroundColor));
        addButton.setImageResource(style.addIcon);
        addButton.setColorFilter(style.addIconColor);
        addButton.setClickable(true);
        addButton.setOnClickListener(clickHandler);
        addView(addButton, fabParams);

        // FAB for deleting selected signatures.
        deleteButton = new FloatingActionButton(context);
        deleteButton.setId(R.id.pspdf__signature_fab_delete_selected_signatures);
        deleteButton.setUseCompatPadding(true);
        deleteButton.setCompatElevation(DimensionUtils.dpToPx(context, 4));
        deleteButton.setBackgroundTintList(ColorStateList.valueOf(style.deleteIconBackgroundColor));
        deleteButton.setImageResource(style.deleteIcon);
        deleteButton.setColorFilter(style.deleteIconColor);
        deleteButton.setClickable(true);
        deleteButton.setOnClickListener(clickHandler);
        // Shares fabParams with the add button, so both buttons sit in the same bottom-end corner.
        addView(deleteButton, fabParams);

        // If the layout was recreated and only showing the add signature view, don't animate.
        if (!listMode) {
            addMode = true;
        }
        updateButtonVisibility();
    }

    /**
     * Updates the FAB button visibility to make sure only one button is visible at the same time.
     */
    private void updateButtonVisibility() {
        // Both buttons are first reset to hidden and scaled to 0, so at most one ends up visible
        // and the fade animations start from zero scale.
        addButton.setVisibility(GONE);
        deleteButton.setVisibility(GONE);
        addButton.setScaleX(0f);
        addButton.setScaleY(0f);
        deleteButton.setScaleX(0f);
        deleteButton.setScaleY(0f);

        // In add mode the add button stays hidden, but a non-empty selection still shows the
        // delete button.
        if (!addMode && adapter.selectedSignatures.isEmpty()) {
            addButton.setVisibility(VISIBLE);
            addButton.setScaleX(1f);
            addButton.setScaleY(1f);
        } else if (!adapter.selectedSignatures.isEmpty()) {
            deleteButton.setVisibility(VISIBLE);
            deleteButton.setScaleX(1f);
            deleteButton.setScaleY(1f);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSignatureAccepted(@NonNull Signature signature, boolean toConfigure) {
        // A signature to configure is reported as added, otherwise as picked. The orientation is
        // restored in both cases because add mode is being left.
        if (listener != null) {
            if (toConfigure) {
                listener.onSignatureAdded(signature);
            } else {
                listener.onSignaturePicked(signature);
            }
            listener.restoreOrientation();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSignaturePicked(@NonNull Signature signature) {
        if (listener != null) {
            listener.onSignaturePicked(signature);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSignatureSelected() {
        // Runs only when the selection grows to exactly one, meaning the first signature was
        // selected.
        if (adapter.selectedSignatures.size() == 1) {
            fadeOut(addButton).andThen(fadeIn(deleteButton)).subscribe();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSignatureDeselected() {
        // Runs only once the last selected signature is deselected.
        if (adapter.selectedSignatures.isEmpty()) {
            showDeleteMode();
        }
    }

    /**
     * Handles a back button press.
     */
    public final void handleBack() {
        if (addMode) {
            if (addEnabled) {
                // Clear the canvas and switch back to list view.
                if (listener != null) {
                    listener.restoreOrientation();
                }
                addMode = false;
                titleView.setTitle(R.string.pspdf__signatures);
                // Both views slide by half the view width; for example, a 1080 px wide picker
                // slides them 540 px. The slides and the fade run in parallel through mergeWith.
                Completable.create(
                        new SlideAnimation(addSignatureView, SlideAnimation.Direction.OUT_LEFT, getWidth() / 2))
                        .mergeWith(Completable.create(
                                new SlideAnimation(emptyContainer, SlideAnimation.Direction.IN_LEFT, getWidth() / 2)))
                        .mergeWith(fadeIn(addButton))
                        .subscribe(new Action() {
                            @Override
                            public void run() {
                                // The canvas is cleared only after the slide and fade animations
                                // complete, so the drawing stays visible while it slides out.
                                addSignatureView.canvasView.clear();
                            }
                        });
                if (listener != null) {
                    listener.onAddModeChanged(true);
                }
            } else if (listener != null) {
                listener.restoreOrientation();
                listener.onPickerClosed();
            }
        } else if (listener != null) {
            listener.onPickerClosed();
        }
    }

    /**
     * Sets whether this view is displayed in fullscreen mode.
     *
     * @param fullscreen whether the view is displayed in fullscreen mode.
     */
    public final void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;

        titleView.setFullscreen(fullscreen, false);
        if (!fullscreen) {
            // Outside fullscreen the title does not need to clear the status bar, so any earlier
            // inset is removed.
            titleView.setTopInset(0);
        }

        SignatureBackgroundHelper.setRoundedBackground(this, titleView, backgroundColor, cornerRadius, fullscreen);
    }

    /**
     * Sets the orientation mode to use when add mode is entered.
     *
     * @param orientation the new orientation mode.
     */
    public final void setOrientation(@NonNull SignaturePickerOrientation orientation) {
        this.orientation = orientation;
    }

    /**
     * This method makes sure that the title view stays below the notification bar in case
     * that this view is used in full screen mode.
     *
     * @param insets fit system windows insets.
     * @return whether the window insets were fit internally.
     */
    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // Only in fullscreen does the title receive the top inset; the insets are still passed to
        // the superclass.
        if (fullscreen) {
            titleView.setTopInset(insets.top);
        }
        return super.fitSystemWindows(insets);
    }

    /**
     * Saves the state of the view.
     */
    @Override
    protected final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        state.addMode = addMode;
        state.addEnabled = addEnabled;
        // The saved state holds the adapter's own lists, not copies, until it is written to the
        // parcel.
        state.signatures = adapter.signatures;
        state.selectedSignatures = adapter.selectedSignatures;
        return state;
    }

    /**
     * Restores the state of the view.
     */
    @Override
    protected final void onRestoreInstanceState(Parcelable stateToRestore) {
        // Assumes the state was produced by onSaveInstanceState; any other Parcelable fails the
        // cast.
        SavedState savedState = (SavedState) stateToRestore;
        super.onRestoreInstanceState(savedState.getSuperState());

        addMode = savedState.addMode;
        // Marks the items as loaded so that a later setItems call with an empty list does not
        // force add mode again or disable returning to the list.
        itemsLoaded = true;
        adapter.setSignatures(savedState.signatures);
        // The restored selection is assigned before initViews so that updateButtonVisibility shows
        // the delete button when signatures were selected.
        adapter.selectedSignatures = savedState.selectedSignatures;
        adapter.notifyDataSetChanged();
        initViews(getContext());
        // Assigned after initViews because initViews neither reads nor resets addEnabled; the
        // restored value decides whether back returns to the list or closes the picker.
        addEnabled = savedState.addEnabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Back is consumed on both key down and key up, but only key down acts, so one press runs
        // handleBack once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                handleBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Swaps the delete button for the add button.
     */
    private void showDeleteMode() {
        fadeOut(deleteButton).andThen(fadeIn(addButton)).subscribe();
    }

    /**
     * Switches to add mode.
     *
     * @param animate whether to use an animation.
     */
    private void switchToAddMode(boolean animate) {
        // Lock the orientation according to the configured orientation mode.
        if (listener != null) {
            switch (orientation) {
                case AUTOMATIC:
                    // In AUTOMATIC mode, landscape is locked only in fullscreen; otherwise the
                    // orientation is left unchanged.
                    if (fullscreen) {
                        listener.lockLandscape();
                    }
                    break;
                case LOCKED_PORTRAIT:
                    listener.lockPortrait();
                    break;
                case LOCKED_LANDSCAPE:
                    listener.lockLandscape();
                    break;
                default:
                    break;
            }
        }

        // Set before the animations start so that back presses during the transition are already
        // handled as add mode.
        addMode = true;
        titleView.setTitle(R.string.pspdf__add_signature);
        if (animate) {
            Completable.create(
                    new SlideAnimation(emptyContainer, SlideAnimation.Direction.OUT_RIGHT, getWidth() / 2))
                    .mergeWith(Completable.create(
                            new SlideAnimation(addSignatureView, SlideAnimation.Direction.IN_RIGHT, getWidth() / 2)))
                    .mergeWith(fadeOut(addButton))
                    .subscribe();
        } else {
            emptyContainer.setVisibility(GONE);
            addSignatureView.setVisibility(VISIBLE);
            updateButtonVisibility();
        }
        // Reports false, meaning the picker is no longer in list mode.
        if (listener != null) {
            listener.onAddModeChanged(false);
        }
    }

    /**
     * Simple view style used in the signature selection pop up.
     */
    static final class Style {

        @ColorInt private final int backgroundColor;
        @DrawableRes private final int addIcon;
        @ColorInt private final int addIconColor;
        @ColorInt private final int addIconBackgroundColor;
        @DrawableRes private final int deleteIcon;
        @ColorInt private final int deleteIconColor;
        @ColorInt private final int deleteIconBackgroundColor;
        /**
         * Style attributes are resolved from the theme attribute first, then from the default
         * style, then from the per-attribute fallbacks below.
         */
        private static final int[] STYLEABLE = R.styleable.pspdf__SignatureLayout;
        private static final int DEFAULT_STYLE_ATTR = R.attr.pspdf__signatureLayoutStyle;
        private static final int DEFAULT_STYLE = R.style.pspdf__SignatureLayout;

        /**
         * Creates a new style.
         *
         * @param context the context used to access style resources.
         */
        public Style(@NonNull Context context) {
            final TypedArray attrs = context.getTheme()
                    .obtainStyledAttributes(null, STYLEABLE, DEFAULT_STYLE_ATTR, DEFAULT_STYLE);

            backgroundColor = attrs.getColor(
                    R.styleable.pspdf__SignatureLayout_pspdf__backgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));

            addIcon = attrs.getResourceId(
                    R.styleable.pspdf__SignatureLayout_pspdf__addSignatureIcon,
                    R.drawable.pspdf__ic_add);

            addIconColor = attrs.getColor(
                    R.styleable.pspdf__SignatureLayout_pspdf__addSignatureIconColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));

            addIconBackgroundColor = attrs.getColor(
                    R.styleable.pspdf__SignatureLayout_pspdf__addSignatureIconBackgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color));

            deleteIcon = attrs.getResourceId(
                    R.styleable.pspdf__SignatureLayout_pspdf__deleteSelectedSignaturesIcon,
                    R.drawable.pspdf__ic_delete);

            deleteIconColor = attrs.getColor(
                    R.styleable.pspdf__SignatureLayout_pspdf__deleteSelectedSignaturesIconColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));

            deleteIconBackgroundColor = attrs.getColor(
                    R.styleable.pspdf__SignatureLayout_pspdf__deleteSelectedSignaturesIconBackgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_red_light));

            // The TypedArray is recycled only after every value has been read; reading it
            // afterwards is not allowed.
            attrs.recycle();
        }
    }

    /**
     * Saves the state of the signature picker view.
     */
    static final class SavedState extends BaseSavedState {

        /**
         * List of signatures in the picker.
         */
        List<Signature> signatures;

        /**
         * List of currently selected signatures.
         */
        List<Signature> selectedSignatures;

        /**
         * Whether or not add mode is active.
         */
        boolean addMode;

        /**
         * Whether or not add mode is enabled.
         */
        boolean addEnabled;

        /**
         * Creates a new state wrapping the given super state.
         *
         * @param superState the saved super state.
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Used by {@link #CREATOR}.
         *
         * @param parcel the parcel to restore from.
         */
        @SuppressWarnings("unchecked")
        public SavedState(Parcel parcel) {
            super(parcel);

            // Read the state and restore it later.
            addMode = parcel.readByte() == 1;
            addEnabled = parcel.readByte() == 1;
            int signatureCount = parcel.readInt();
            signatures = new ArrayList<>(signatureCount);
            for (int i = 0; i < signatureCount; i++) {
                signatures.add(parcel.readParcelable(Signature.class.getClassLoader()));
            }
            int selectedSignatureCount = parcel.readInt();
            selectedSignatures = new ArrayList<>(selectedSignatureCount);
            for (int i = 0; i < selectedSignatureCount; i++) {
                selectedSignatures.add(parcel.readParcelable(Signature.class.getClassLoader()));
            }
        }

        /**
         * Writes the state of the internal signature picker view.
         *
         * @param out   the parcel to write to.
         * @param flags flags about how to write this parcel.
         */
        @Override
        public final void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            // Write the state so it can be restored later.
            out.writeByte((byte) (addMode ? 1 : 0));
            out.writeByte((byte) (addEnabled ? 1 : 0));
            // Each list is preceded by its size, which the reader uses as the loop bound and
            // initial capacity.
            out.writeInt(signatures.size());
            for (Signature signature : signatures) {
                out.writeParcelable(signature, 0);
            }
            out.writeInt(selectedSignatures.size());
            for (Signature signature : selectedSignatures) {
                out.writeParcelable(signature, 0);
            }
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {

                    @Override
                    public SavedState createFromParcel(Parcel parcel) {
                        return new SavedState(parcel);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    private static Completable fadeIn(@NonNull View view) {
        // Both fades last 100 ms. The returned Completable runs only when it is subscribed to.
        return Completable.create(new FadeAnimation(view, FadeAnimation.FadeDirection.FADE_IN, 100L));
    }

    private static Completable fadeOut(@NonNull View view) {
        return Completable.create(new FadeAnimation(view, FadeAnimation.FadeDirection.FADE_OUT, 100L));
    }
}
