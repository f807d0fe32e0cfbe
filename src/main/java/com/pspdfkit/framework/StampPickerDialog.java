package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pspdfkit.R;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A class dedicated for showing and managing instances of {@link StampPickerContentView} in an {@link AppCompatDialogFragment}.
 */
public final class StampPickerDialog extends AppCompatDialogFragment {

    /**
     * This callback is fired when a stamp item from the picker is selected, or custom stamp item is created.
     */
    public interface StampPickerDialogListener {

        /**
         * Fired when a new stamp has been selected or created.
         *
         * @param stampPickerItem The new item.
         * @param isNewItem {@code false} for a stamp from the creator view, otherwise whether the picked list item is a custom stamp.
         */
        void onStampPicked(@NonNull StampPickerItem stampPickerItem, boolean isNewItem);

    }

    /**
     * Single tag used by show, attach and find, so at most one picker is found per fragment
     * manager.
     */
    private static final String FRAGMENT_TAG = "com.pspdfkit.ui.dialog.stamps.StampPickerDialog.FRAGMENT_TAG";
    private static final String STATE_PAGE_INDEX = "STATE_PAGE_INDEX";
    private static final String STATE_TOUCH_POINT = "STATE_TOUCH_POINT";
    private static final String STATE_CUSTOM_STAMP = "STATE_CUSTOM_STAMP";
    private static final String STATE_STAMPS_LIST = "STATE_STAMPS_LIST";
    private static final String STATE_DATE_SWITCH = "STATE_DATE_SWITCH";
    private static final String STATE_TIME_SWITCH = "STATE_TIME_SWITCH";
    private static final String STATE_STAMP_CREATOR_OPEN = "STATE_STAMP_CREATOR_OPEN";

    /**
     * Listener ref.
     */
    @Nullable
    private StampPickerDialogListener listener;

    /**
     * StampPicker contend view.
     */
    public @Nullable StampPickerContentView stampPickerView;

    /**
     * Custom stamp item.
     */
    public @Nullable StampPickerItem customStamp;

    /**
     * List of stamp picker items.
     */
    public @Nullable List<StampPickerItem> stampPickerItems;

    /** Date switch state. */
    private @Nullable Boolean dateSwitchState;

    /** Time switch state. */
    private @Nullable Boolean timeSwitchState;

    /**
     * Touch point where the stamp object should be created.
     */
    public @Nullable PointF touchPoint;

    /**
     * Current page index.
     */
    public int pageIndex = -1;

    /**
     * Determines if StampCreator view should be activated instead of StampsList.
     */
    private boolean stampCreatorOpen = false;


    /**
     * @param fragmentManager {@link FragmentManager} used to show, attach the dialog fragment.
     * @param listener that will be fired when a new acton item is picked by the user.
     * @return attached or newly created stamp picker dialog.
     */
    @NonNull
    public static StampPickerDialog show(@NonNull FragmentManager fragmentManager, @NonNull StampPickerDialogListener listener) {
        // Reuses a dialog that is already registered, such as one restored after recreation,
        // instead of stacking a second one.
        StampPickerDialog stampPickerDialog = find(fragmentManager);
        if (stampPickerDialog == null) {
            stampPickerDialog = new StampPickerDialog();
            stampPickerDialog.setArguments(new Bundle());
        }
        // The listener is not saved in state; after recreation it stays null until show or attach
        // sets it again.
        stampPickerDialog.listener = listener;
        // Showing an already added fragment again would throw, so only a new or detached dialog is
        // shown.
        if (!stampPickerDialog.isAdded()) {
            stampPickerDialog.show(fragmentManager, FRAGMENT_TAG);
        }
        return stampPickerDialog;
    }

    /**
     * Finds and attaches a existing StampPickerDialog.
     *
     * @param fragmentManager {@link FragmentManager} used to find the dialog fragment.
     * @param listener {@link StampPickerDialogListener} that will be fired when an action item is picked by the user.
     * @return attached {@link StampPickerDialog} or null if the view is not present..
     */
    @Nullable
    public static StampPickerDialog attach(@NonNull FragmentManager fragmentManager, @NonNull StampPickerDialogListener listener) {
        StampPickerDialog pickerDialog = find(fragmentManager);
        // Returns null without creating anything when no dialog exists.
        if (pickerDialog != null) pickerDialog.listener = listener;
        return pickerDialog;
    }

    /**
     * @param fragmentManager {@link FragmentManager} used to find the {@link StampPickerDialog}.
     * @return A instance of the currently displayed {@link StampPickerDialog} or null if there is none.
     */
    @Nullable
    public static StampPickerDialog find(@NonNull FragmentManager fragmentManager) {
        return (StampPickerDialog) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    }

    @NonNull
    @Override
    @SuppressWarnings("ConstantConditions")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restore state before anything is created.
        if (savedInstanceState != null) {
            // Fields must be filled here because setupDialog, which builds the content view from
            // them, runs after onCreateDialog.
            pageIndex = savedInstanceState.getInt(STATE_PAGE_INDEX, -1);
            touchPoint = savedInstanceState.getParcelable(STATE_TOUCH_POINT);
            customStamp = savedInstanceState.getParcelable(STATE_CUSTOM_STAMP);
            // getBoolean gives false for a missing key, so after any restore both switch states
            // are non-null and are applied even if never saved.
            dateSwitchState = savedInstanceState.getBoolean(STATE_DATE_SWITCH);
            timeSwitchState = savedInstanceState.getBoolean(STATE_TIME_SWITCH);
            // Stays null when the list was not saved, and then the content view keeps its empty
            // list.
            stampPickerItems = savedInstanceState.getParcelableArrayList(STATE_STAMPS_LIST);
            stampCreatorOpen = savedInstanceState.getBoolean(STATE_STAMP_CREATOR_OPEN);
        }

        // Set dialog style.
        setStyle(STYLE_NO_FRAME, R.style.pspdf__Dialog_Light_Panel_Dim);

        // Create dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Cancelable, so back and outside touches can dismiss; the back key itself is first caught
        // by the content view.
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Create the content view.
        stampPickerView = new StampPickerContentView(getContext(), stampCreatorOpen, new StampPickerContentView.StampPickerContentListener() {
            @Override
            public void onStampPicked(@NonNull StampPickerItem stampPickerItem, boolean newItem) {
                if (listener != null) listener.onStampPicked(stampPickerItem, newItem);
            }

            @Override
            public void onBackPressed() {
                // Back events can arrive before the content view exists; ignore them then.
                if (stampPickerView == null) return;
                // Either go back from the create view to the list or dismiss the whole dialog.
                if (stampPickerView.isCreatorShowing()) {
                    // Going back from the create view to the list view.
                    StampPickerContentView contentView = stampPickerView;
                    // Guard against repeating the animation if the list is already current.
                    if (contentView.currentView != contentView.stampListView) {
                        contentView.currentView = contentView.stampListView;
                        // Brought to the front so the incoming list draws over the outgoing
                        // creator during the slide.
                        contentView.stampListView.bringToFront();
                        contentView.slideOut(contentView.creatorView, StampPickerContentView.SlideDirection.DIRECTION_LEFT);
                        contentView.slideIn(contentView.stampListView, StampPickerContentView.SlideDirection.DIRECTION_LEFT);
                        // The back button stays visible in fullscreen; otherwise it is hidden once
                        // the list is showing.
                        contentView.toolbar.setBackButtonVisible(contentView.fullscreen, true);
                        contentView.toolbar.setTitle(R.string.pspdf__annotation_type_stamp);
                    }
                } else {
                    // Dismissing the dialog completely.
                    dismiss();
                }
            }
        });

        // Set state for the views if available.
        if (dateSwitchState != null) stampPickerView.setDateSwitchState(dateSwitchState);
        // Restored values are applied after the view exists; without them the view keeps its
        // defaults.
        if (timeSwitchState != null) stampPickerView.setTimeSwitchState(timeSwitchState);
        if (stampPickerItems != null) stampPickerView.setItems(stampPickerItems);
        if (customStamp != null) stampPickerView.setCustomStampAnnotation(customStamp);

        // Set content view.
        dialog.setContentView(stampPickerView);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) return; // Nothing to size without a window.

        // Reads the same styled attributes as the content view so a theme can set the size limits.
        final TypedArray typedArray = StampPickerContentView.obtainAttributes(getContext());
        // Set desired dialog size.
        int maxHeigth = typedArray.getDimensionPixelSize(R.styleable.pspdf__StampPicker_pspdf__maxHeight,
                                                         DimensionUtils.dpToPx(getContext(), 560));
        int maxWidth = typedArray.getDimensionPixelSize(R.styleable.pspdf__StampPicker_pspdf__maxWidth,
                                                        DimensionUtils.dpToPx(getContext(), 480));
        typedArray.recycle();

        // Fill the screen in any dimension that is smaller than the maximum size.
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        // A dimension goes full screen only when the display is smaller than its maximum; e.g. a
        // 1080 px wide display with a 1440 px limit (480 dp at 3.0 density) is full width.
        boolean fullWidth = displayWidth < maxWidth;
        boolean fullHeight = displayHeight < maxHeigth;
        // A full-width window is also full height, even if the display is tall enough for the
        // maximum height.
        dialog.getWindow().setLayout(fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : maxWidth,
                fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : fullHeight ? ViewGroup.LayoutParams.MATCH_PARENT : maxHeigth);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Add translucent flags for fullscreen windows, to allow the background drawable to be drawn behind the status bar.
        if (fullWidth && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Fullscreen tracks full width only, so the content view's corners and insets match the
        // window layout chosen above.
        if (stampPickerView != null) {
            // Set background view dimensions.
            stampPickerView.setFullscreen(fullWidth);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Page index is always saved; -1 means none and is also the default on restore.
        outState.putInt(STATE_PAGE_INDEX, pageIndex);
        if (touchPoint != null) outState.putParcelable(STATE_TOUCH_POINT, touchPoint);

        // With a live view its current state wins; otherwise the restored fields are saved again
        // so state survives recreation before the view is built.
        if (stampPickerView != null) {
            // Save switch states.
            outState.putBoolean(STATE_DATE_SWITCH, stampPickerView.getDateSwitchState());
            outState.putBoolean(STATE_TIME_SWITCH, stampPickerView.getTimeSwitchState());

            // Save whether the creator is open.
            outState.putBoolean(STATE_STAMP_CREATOR_OPEN, stampPickerView.isCreatorShowing());

            // Save custom stamp.
            outState.putParcelable(STATE_CUSTOM_STAMP, stampPickerView.getCustomStampAnnotation());

            // Save stamp items list.
            outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(stampPickerView.getItems()));
        } else {
            // Save custom stamp.
            if (customStamp != null) outState.putParcelable(STATE_CUSTOM_STAMP, customStamp);

            // Save stamp items list.
            if (stampPickerItems != null) outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(stampPickerItems));
        }
    }
}
