/*
 * Provides the area where a user draws a new signature and accepts it. Strokes come from the
 * inflated SignatureCanvasView, which calls back into this view to show or hide the accept and
 * clear buttons. The SignatureControllerView reports ink color choices, which are forwarded to the
 * canvas. Pressing accept turns the canvas strokes into a Signature and hands it, with the store
 * checkbox state, to the SignatureAcceptListener; the strokes are first shifted so the drawing
 * starts at x = 0 and its y axis points up from the lowest point. An optional signer chip opens a
 * popup listing the map given to setSigners, and the popup's choice comes back through
 * setSignerIdentifier.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pspdfkit.R;
import com.pspdfkit.framework.ui.dialog.signatures.SignatureCanvasView;
import com.pspdfkit.framework.ui.dialog.signatures.SignatureControllerView;
import com.pspdfkit.framework.ui.dialog.signatures.SignerChip;
import com.pspdfkit.signatures.BiometricSignatureData;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.signatures.signers.Signer;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This View contains the Finger Signature UI, to allow creation of a new Signature.
 */
@SuppressLint("ViewConstructor")
public final class AddSignatureView extends RelativeLayout implements SignatureCanvasView.SignatureCanvasListener, SignatureControllerView.InkColorListener {

    private SignatureControllerView controllerView;
    /**
     * Package-private, unlike the other views; the accept handler reads and replaces its lines and
     * reads its scaleFactor and inkColor directly.
     */
    SignatureCanvasView canvasView;
    /**
     * Starts at scale 0, so it cannot be seen until animateButtonsIn or showButtonsImmediately
     * reveals it.
     */
    private FloatingActionButton acceptButton;
    private FloatingActionButton clearButton;

    /**
     * Its checked state is passed as the store flag with each accepted signature.
     */
    private CheckBox storeCheckBox;

    /**
     * Signers offered in the popup, keyed by identifier; null or empty hides the chip.
     */
    @Nullable private Map<String, Signer> signers;
    /**
     * Key of the chosen signer; setSignerIdentifier keeps it null unless the key is found in
     * signers, and it is copied into each accepted Signature.
     */
    @Nullable private String signerIdentifier;
    private SignerChip signerChip;

    /**
     * Receives accepted signatures; when null, pressing accept still builds the signature but
     * reports it to no one.
     */
    @Nullable private SignatureAcceptListener listener;

    public AddSignatureView(Context context) {
        super(context);

        // Inflate view and initialize fields.
        LayoutInflater.from(context).inflate(R.layout.pspdf__signature_layout_add_new_signature, this, true);
        // Button icons and colors are read from the theme once, before the buttons below are
        // styled.
        final AddSignatureView.StyleAttributes styleAttrs = new AddSignatureView.StyleAttributes(context);
        setGravity(Gravity.CENTER);

        canvasView = findViewById(R.id.pspdf__signature_canvas_view);
        canvasView.setListener(AddSignatureView.this);

        controllerView = findViewById(R.id.pspdf__signature_controller_view);
        controllerView.setListener(AddSignatureView.this);

        // Set up the chip that shows selected signer.
        signerChip = findViewById(R.id.pspdf__signature_signer_chip);
        signerChip.setVisibility(GONE);

        signerChip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The map is read at click time, so a later setSigners call is reflected in the
                // next popup.
                final Map<String, Signer> signers = AddSignatureView.this.signers;

                if (signers != null) {
                    // Build a popup window listing the signers.
                    final Context themeContext = new ContextThemeWrapper(getContext(), R.style.Widget_AppCompat_PopupMenu);
                    final SignerPopupList list = new SignerPopupList(themeContext);
                    list.setSigners(signers);
                    list.setSelectedSignerIdentifier(signerIdentifier);

                    // Try to determine the window width and height.
                    final int horizontalPadding = getPaddingStart() * 2;
                    final int verticalPadding = getPaddingEnd() * 2;

                    int width;
                    int height;

                    // Prefer the display size, fall back to the measured size of this view.
                    final WindowManager wm = ((WindowManager) getContext().getSystemService(android.content.Context.WINDOW_SERVICE));
                    // Without a window manager, this view's own measured size is the limit, with
                    // no padding subtracted.
                    if (wm != null) {
                        Point size = new Point();
                        wm.getDefaultDisplay().getSize(size);
                        width = size.x - horizontalPadding;
                        height = size.y - verticalPadding;
                    } else {
                        width = getMeasuredWidth();
                        height = getMeasuredHeight();
                    }

                    // Measure the list with the available sizes, so the popup window gets the desired size.
                    list.measure(
                            MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                    );

                    PopupWindow popupWindow = new PopupWindow(themeContext);
                    popupWindow.setContentView(list);
                    // Wrap content takes the size that list.measure has just computed within the
                    // limits above.
                    popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                    // With overlap enabled, showAsDropDown places the list over the chip rather
                    // than below it.
                    PopupWindowCompat.setOverlapAnchor(popupWindow, true);

                    // Clear the popup background.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        popupWindow.setBackgroundDrawable(null);
                    } else {
                        // Before M, a fully transparent ColorDrawable (color 0) is set instead of
                        // a null background.
                        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    }

                    // Picking or removing a signer in the list calls back into setSignerIdentifier
                    // and dismisses this popup.
                    list.setOnSignerClickedListener(new PopupSignerListener(AddSignatureView.this, popupWindow));

                    popupWindow.showAsDropDown(signerChip, 0, 0);
                }
            }
        });
        // The chip starts with no signer and stays hidden until setSigners supplies a non-empty
        // map.
        signerChip.setSigner(null);

        // Get the store checkbox
        storeCheckBox = findViewById(R.id.pspdf__signature_store_checkbox);

        // Setup Accept Button.
        acceptButton = findViewById(R.id.pspdf__signature_fab_accept_edited_signature);
        acceptButton.setBackgroundTintList(ColorStateList.valueOf(styleAttrs.acceptIconBackground));
        acceptButton.setImageResource(styleAttrs.acceptIconRes);
        acceptButton.setColorFilter(styleAttrs.acceptIconColor);
        acceptButton.setScaleX(0);
        acceptButton.setScaleY(0);
        acceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                final SignatureCanvasView canvas = canvasView;
                final String identifier = signerIdentifier;
                final Signature signature;
                // With no strokes, no signature is built and the listener is not called.
                if (canvas.lines.isEmpty()) {
                    signature = null;
                } else {
                    // Rescales by the reciprocal of the canvas scale factor and stores the result
                    // back in canvas.lines, so the canvas keeps the rescaled strokes after this
                    // click.
                    canvas.lines = SignatureCanvasView.scaleLines(canvas.lines, 1.0f / canvas.scaleFactor);

                    // Find the leftmost and the lowest point of all strokes.
                    final Iterator<SignatureCanvasView.SignatureStroke> iterator = canvas.lines.iterator();
                    // minX starts at Float.MAX_VALUE, so the first point always replaces it; maxY
                    // starts at 0, so only points with a positive y raise it.
                    float minX = Float.MAX_VALUE;
                    float maxY = 0.0f;
                    while (iterator.hasNext()) {
                        for (PointF point : SignatureCanvasView.SignatureStroke.getPoints(iterator.next())) {
                            if (point.x < minX) {
                                minX = point.x;
                            }
                            if (point.y > maxY) {
                                maxY = point.y;
                            }
                        }
                    }

                    // Move the strokes to the left edge and flip them vertically inside a 200 units high area.
                    final float offsetY = 200.0f - maxY;
                    final List<List<PointF>> strokes = new ArrayList<>();
                    for (SignatureCanvasView.SignatureStroke stroke : canvas.lines) {
                        // Points are changed in place on the PointF objects that getPoints
                        // returns, and those point lists are then collected as strokes.
                        for (PointF point : SignatureCanvasView.SignatureStroke.getPoints(stroke)) {
                            // Together the three steps give x' = x - minX and y' = maxY - y. For
                            // points (30, 50) and (80, 120): minX = 30, maxY = 120 and offsetY =
                            // 80, so (30, 50) becomes (0, 70) and (80, 120) becomes (50, 0). The
                            // lowest point lands on y = 0.
                            point.x -= minX;
                            point.y += offsetY;
                            point.y = 200.0f - point.y;
                        }
                        strokes.add(SignatureCanvasView.SignatureStroke.getPoints(stroke));
                    }
                    final BiometricSignatureData biometricData = canvas.getBiometricSignatureData();
                    // The Signature carries the canvas ink color, a fixed 4.0f value, the
                    // normalized strokes, the chosen signer key (possibly null) and the canvas
                    // biometric data.
                    signature = Signature.create(canvas.inkColor, 4.0f, strokes, identifier, biometricData);
                }
                // Accepting only reports the signature; this handler neither clears the canvas nor
                // hides any button.
                if (listener != null && signature != null) {
                    listener.onSignatureAccepted(signature, storeCheckBox.isChecked());
                }
            }
        });

        // Setup Clear Button.
        clearButton = findViewById(R.id.pspdf__signature_fab_clear_edited_signature);
        clearButton.setImageResource(styleAttrs.clearIconRes);
        // SRC_ATOP tints only the opaque pixels of the icon with the clear color.
        clearButton.setColorFilter(styleAttrs.clearIconColor, PorterDuff.Mode.SRC_ATOP);
        clearButton.setBackgroundTintList(ColorStateList.valueOf(styleAttrs.clearIconBackground));


        clearButton.setScaleX(0);
        clearButton.setScaleY(0);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only the canvas strokes are cleared; the chosen signer and ink color stay as
                // they are.
                canvasView.clear();
            }
        });
    }

    //region Callbacks

    @Override
    public void animateButtonsIn() {
        // The two fades are merged, so both run at once; the result of the subscription is not
        // kept.
        showButtonAnimation(acceptButton).mergeWith(showButtonAnimation(clearButton)).subscribe();
    }

    @Override
    public void hideClearButton() {
        // The clear button fades out without the visibility or stroke checks the accept button
        // gets below.
        hideButtonAnimation(clearButton).subscribe();
    }

    @Override
    public void hideAcceptButton() {
        // This hides only when the button is visible and there are no usable strokes, so an
        // accept button that is already hidden is not faded out again.
        if (acceptButton.getVisibility() == VISIBLE && !hasStrokes()) {
            hideButtonAnimation(acceptButton).subscribe();
        }
    }

    @Override
    public void setInkColor(@ColorInt int color) {
        // Forwards the controller's color choice to the canvas, whose inkColor later goes into
        // each accepted signature.
        canvasView.setInkColor(color);
    }

    @Override
    public void showButtonsImmediately() {
        // Accept appears only with usable strokes, while clear always appears; both are shown at
        // full scale with no animation.
        if (hasStrokes()) {
            acceptButton.setVisibility(VISIBLE);
            acceptButton.setScaleX(1);
            acceptButton.setScaleY(1);
        }

        clearButton.setVisibility(VISIBLE);
        clearButton.setScaleX(1);
        clearButton.setScaleY(1);
    }

    /**
     * @return true if the user has added some valid strokes to the {@link SignatureCanvasView}.
     */
    private boolean hasStrokes() {
        final List<SignatureCanvasView.SignatureStroke> lines = canvasView.getCurrentLines();
        // A single stroke counts only with at least two points. One stroke of one point (a tap)
        // gives false, two strokes of any size give true, and no strokes give false.
        return (lines.size() > 1) || (lines.size() == 1 && lines.get(0).points.size() > 1);
    }

    //endregion

    //region Public API

    /**
     * Set the list of signers. This list determines if or which signer chip will be shown.
     * If the provided List if null or empty for example, no signer chip will be shown.
     */
    public void setSigners(@Nullable Map<String, Signer> signers) {
        // The stored signer identifier is not checked again against the new map here.
        this.signers = signers;
        boolean showSignerChip = signers != null && signers.size() > 0;
        signerChip.setVisibility(showSignerChip ? VISIBLE : GONE);
    }

    public void setListener(@Nullable final SignatureAcceptListener listener) {
        this.listener = listener;
    }

    //endregion

    //region SignerChip and PopupWindow

    /**
     * Sets the given identifier as selected signer identifier, the displayed signer chip will be updated with the matching signer.
     */
    final void setSignerIdentifier(@Nullable String signerIdentifier) {
        // With no signers map the lookup is skipped, so the signer is null and the chip is
        // cleared.
        final Signer signer = signers != null ? signers.get(signerIdentifier) : null;

        // If the signer can't be found in the list, reset the identifier.
        this.signerIdentifier = signer == null ? null : signerIdentifier;

        // The transition is started before the chip changes so that the change is animated.
        TransitionManager.beginDelayedTransition(this);
        signerChip.setSigner(signer);
    }

    //endregion

    //region State Restoring

    @Override protected Parcelable onSaveInstanceState() {
        // Only the ink color is added to the parent view state; strokes and the chosen signer are
        // not saved.
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.inkColor = canvasView.getInkColor();
        return savedState;
    }

    @Override protected void onRestoreInstanceState(final Parcelable state) {
        // Expects the SavedState built above. The color goes to both canvas and controller, so the
        // picker shows the restored color.
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        canvasView.setInkColor(savedState.inkColor);
        controllerView.setCurrentlySelectedColor(savedState.inkColor);
    }

    /**
     * Parcel form of the saved state: the parent state first, then the ink color int.
     */
    static final class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };

        private int inkColor;

        public SavedState(final Parcelable superState) {
            super(superState);
        }

        public SavedState(final Parcel source) {
            super(source);
            // Must read in the order writeToParcel writes: the parent state, then the int.
            this.inkColor = source.readInt();
        }

        @Override public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(inkColor);
        }
    }

    //endregion

    //region Show/Hide Animation

    private static Completable showButtonAnimation(@NonNull final View view) {
        // Fades in with a 200L duration argument; nothing runs until the Completable is
        // subscribed.
        return Completable.create(new FadeAnimation(view, FadeAnimation.FadeDirection.FADE_IN, 200L));
    }

    private static Completable hideButtonAnimation(@NonNull final View view) {
        return Completable.create(new FadeAnimation(view, FadeAnimation.FadeDirection.FADE_OUT, 200L));
    }

    //endregion

    public interface SignatureAcceptListener {
        /**
         * Called when the user has accepted his/her signature.
         *
         * @param signature The signature.
         * @param store true if the store checkbox is checked.
         */
        void onSignatureAccepted(@NonNull Signature signature, boolean store);
    }

    /**
     * Icons and colors of the signature layout buttons, read from the theme with default values.
     */
    static final class StyleAttributes {

        /**
         * Attribute set, default style attribute and default style resource used for the theme
         * lookup.
         */
        private final int[] styleableAttrs = R.styleable.pspdf__SignatureLayout;
        private final int defStyleAttr = R.attr.pspdf__signatureLayoutStyle;
        private final int defStyleRes = R.style.pspdf__SignatureLayout;

        @DrawableRes final int clearIconRes;
        @ColorInt final int clearIconColor;
        @ColorInt final int clearIconBackground;

        @DrawableRes final int acceptIconRes;
        @ColorInt final int acceptIconColor;
        @ColorInt final int acceptIconBackground;

        public StyleAttributes(@NonNull final Context context) {
            final Theme theme = context.getTheme();
            // No AttributeSet is passed, so values come only from the theme's signature layout
            // style or the default style resource.
            final TypedArray a = theme.obtainStyledAttributes(null, styleableAttrs, defStyleAttr, defStyleRes);

            // Each lookup falls back to its second argument when the attribute is not set.
            clearIconRes = a.getResourceId(R.styleable.pspdf__SignatureLayout_pspdf__clearSignatureCanvasIcon, R.drawable.pspdf__ic_delete);
            clearIconColor = a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__clearSignatureCanvasIconColor, Color.WHITE);
            clearIconBackground = a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__clearSignatureCanvasIconBackgroundColor, Color.GRAY);

            acceptIconRes = a.getResourceId(R.styleable.pspdf__SignatureLayout_pspdf__acceptSignatureIcon, R.drawable.pspdf__ic_done);
            acceptIconColor = a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__acceptSignatureIconColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
            acceptIconBackground = a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__acceptSignatureIconBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_teal));

            // The TypedArray is recycled only after all six values have been read.
            a.recycle();
        }
    }
}
