package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pspdfkit.R;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.List;

/**
 * Hosts the stamp list and the stamp creator under one toolbar, switching between them with slide
 * animations and forwarding picks and back presses to one listener.
 */
@SuppressLint("ViewConstructor")
public final class StampPickerContentView extends LinearLayout implements View.OnClickListener {


    private static final int[] styleable = R.styleable.pspdf__StampPicker;
    private static final int styleAttr = R.attr.pspdf__stampPickerStyle;
    private static final int defaultStyle = R.style.pspdf__StampPicker;

    /**
     * {@link StampPickerContentView} callback listener.
     */
    public interface StampPickerContentListener {
        /**
         * Called when the back button gets pressed (either back button or back button in the software toolbar).
         */
        void onBackPressed();

        /**
         * Called when the user has picked a stamp from the list or after creation of a new stamp item.
         *
         * @param stampPickerItem The stamp picker item that was chosen.
         * @param isCustomStamp {@code false} for a stamp from the creator view, otherwise whether the picked list item is a custom stamp.
         */
        void onStampPicked(@NonNull StampPickerItem stampPickerItem, boolean isCustomStamp);
    }

    /** Slide directions used inside {@link #slideIn} and {@link #slideOut} methods. */
    public final static class SlideDirection {
        protected SlideDirection() {}
        public final static int DIRECTION_LEFT = 1;
        public final static int DIRECTION_RIGHT = 2;
    }

    @ColorInt private int backgroundColor;
    @NonNull private FrameLayout container;
    @SuppressWarnings("NullableProblems")
    @NonNull public StampPickerGridView stampListView;
    @SuppressWarnings("NullableProblems")
    @NonNull public View currentView;
    private int cornerRadius;
    private boolean createMode;
    public StampPickerContentView(@NonNull Context context, boolean createMode, @Nullable StampPickerContentListener listener) {
        // Wraps the context with the resolved stamp picker style so every child view is inflated
        // with that theme.
        super(new ContextThemeWrapper(context, ThemeHelper.resolveStyleResource(context, styleAttr, defaultStyle)));
        this.listener = listener;
        this.createMode = createMode;
        SignatureBackgroundHelper backgroundHelper = new SignatureBackgroundHelper(getContext());
        this.cornerRadius = backgroundHelper.getCornerRadius();

        // Initialize background color from theme attributes.
        TypedArray styleAttributes = obtainAttributes(getContext());
        this.backgroundColor = styleAttributes.getColor(R.styleable.pspdf__StampPicker_pspdf__backgroundColor, Color.WHITE);
        styleAttributes.recycle();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);

        container = new FrameLayout(getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        toolbar = new SignatureInfoTitleView(getContext(), backgroundHelper);
        toolbar.setBackButtonOnClickListener(this);

        // Focusable in touch mode so this view gets key events and dispatchKeyEvent can catch the
        // back key.
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Toolbar at index 0 and the container at index 1 keep the toolbar above the content.
        addView(toolbar, 0);

        creatorView = new StampCreatorView(getContext(), new StampCreatorView.StampCreatorListener() {
            @Override
            public final void onStampConfirmed(@NonNull StampPickerItem stampPickerItem) {
                if (listener != null) {
                    // Creator results are always reported as false for the second argument.
                    listener.onStampPicked(stampPickerItem, false);
                }
            }
        });

        stampListView = new StampPickerGridView(getContext(), new StampPickerGridView.StampSelectionListener() {
            @Override
            public void onStampSelected(@NonNull StampPickerItem stampPickerItem) {
                if (listener != null) {
                    listener.onStampPicked(stampPickerItem, stampPickerItem.isCustomStamp());
                }
            }
        });

        // Initialize the layout.
        if (this.createMode) {
            toolbar.setTitle(ResourceStrings.getLocalizedString(getContext(), R.string.pspdf__create_stamp, this));
            toolbar.setBackButtonVisible(true, false);
            container.addView(creatorView);
            currentView = creatorView;
        } else {
            toolbar.setTitle(ResourceStrings.getLocalizedString(getContext(), R.string.pspdf__annotation_type_stamp, this));
            container.addView(stampListView);
            currentView = stampListView;
        }
        this.addView(container, 1);

        // Starts fullscreen; the dialog corrects this in onStart once the window size is known.
        setFullscreen(true);
    }

    /**
     * Obtains the stamp picker's styled attributes from the theme.
     */
    @NonNull
    static TypedArray obtainAttributes(@NonNull Context context) {
        return context.getTheme().obtainStyledAttributes(null, styleable, styleAttr, defaultStyle);
    }

    @NonNull
    public final List<StampPickerItem> getItems() {
        return stampListView.getItems();
    }

    public final void setItems(List<StampPickerItem> list) {
        stampListView.setItems(list);
    }

    public final StampPickerItem getCustomStampAnnotation() {
        return creatorView.getCustomStamp();
    }

    public final void setCustomStampAnnotation(StampPickerItem stampPickerItem) {
        creatorView.setCustomStamp(stampPickerItem);
    }

    public final boolean getDateSwitchState() {
        return creatorView.getDateSwitchState();
    }

    public final void setDateSwitchState(boolean enabled) {
        creatorView.setDateSwitchState(enabled);
    }

    public final boolean getTimeSwitchState() {
        return creatorView.getTimeSwitchState();
    }

    public final void setTimeSwitchState(boolean enabled) {
        creatorView.setTimeSwitchState(enabled);
    }


    /**
     * Fades view out and slides it out at the same time.
     *
     * @param view View that should be slide-faded out.
     * @param direction the direction in which the view should slide out (use SlideDirection constants here).
     */
    public final void slideOut(@NonNull final View view, @NonNull final int direction) {
        // Cancels a running animation so its end action cannot fire in the middle of this one.
        view.animate().cancel();

        // Animate.
        ViewCompat.animate(view).setInterpolator(new DecelerateInterpolator()).setDuration(200);
        // Slides half the view's width; on a 1000 px wide view that is 500 px. LEFT moves the
        // outgoing view right, toward positive x.
        int end = getWidth() / 2;
        view.setTranslationX(0);
        ViewCompat.animate(view).translationX(direction == StampPickerContentView.SlideDirection.DIRECTION_LEFT ? end : -end);
        view.setAlpha(1);
        ViewCompat.animate(view).alpha(0);

        // Cleanup when animation ends.
        ViewCompat.animate(view).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(GONE);
                container.removeView(view);
            }
        });
    }

    /**
     * Slides and fades in the passed view.
     *
     * @param view View that should be faded in.
     * @param direction the direction in which the view should slide in (use SlideDirection constants here).
     */
    public final void slideIn(@NonNull final View view, @NonNull final int direction) {
        // Set up the view.
        container.addView(view);
        view.animate().cancel();
        view.setVisibility(VISIBLE);

        // Animate.
        ViewCompat.animate(view).setInterpolator(new DecelerateInterpolator()).setDuration(200);
        int end = getWidth() / 2;
        // LEFT starts the view at minus half the width, so it comes in from the left as the
        // outgoing view leaves to the right.
        view.setTranslationX(direction == StampPickerContentView.SlideDirection.DIRECTION_LEFT ? -end : end);
        ViewCompat.animate(view).translationX(0);
        view.setAlpha(0);
        ViewCompat.animate(view).alpha(1);
    }

    public final boolean isCreatorShowing() {
        return currentView == creatorView;
    }

    public final void setFullscreen(boolean isFullscreen) {
        this.fullscreen = isFullscreen;
        // The back button shows in fullscreen, or whenever the creator is shown so it can go back.
        toolbar.setBackButtonVisible(isFullscreen || isCreatorShowing(), false);

        if (!isFullscreen) {
            // Top inset only matters in fullscreen, where the window lies under the status bar.
            toolbar.setTopInset(0);
        }

        SignatureBackgroundHelper.setRoundedBackground(this, toolbar, backgroundColor, cornerRadius, isFullscreen);

        // Fullscreen uses a flat background; otherwise only the bottom corners are rounded, and
        // the rounded toolbar covers the top.
        if (isFullscreen) {
            creatorView.setBackgroundColor(creatorView.backgroundColor);
        } else {
            DimensionUtils.setRoundedBackground(creatorView, creatorView.backgroundColor, new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        }
    }

    @Override
    protected final boolean fitSystemWindows(Rect rect) {
        if (fullscreen) {
            toolbar.setTopInset(rect.top);
        }
        return super.fitSystemWindows(rect);
    }

    @Override
    public final boolean dispatchKeyEvent(@NonNull KeyEvent keyEvent) {
        // Key code 4 is the back key; all other keys go through normal dispatch.
        if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(keyEvent);
        // Only the down action triggers, so one press calls the listener once; the up action is
        // still consumed.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && listener != null) {
            listener.onBackPressed();
        }
        // Don't propagate a back key event. This operation is handled by the listener.
        return true;
    }

    /**
     * The callback listener that will be fired.
     */
    @Nullable
    private final StampPickerContentListener listener;

    /** Whether the view is shown fullscreen; set through {@link #setFullscreen}. */
    boolean fullscreen;

    /** Software toolbar */
    public @NonNull SignatureInfoTitleView toolbar;

    /** Stamp creator view. */
    public @NonNull StampCreatorView creatorView;

    @Override
    public void onClick(View view) {
        if (view == toolbar.getBackButton()) {
            if (listener != null) listener.onBackPressed();
        }
    }
}
