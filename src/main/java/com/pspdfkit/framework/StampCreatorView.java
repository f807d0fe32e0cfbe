/*
 * Edits a custom stamp: it keeps a StampPickerItem and a StampAnnotation built from it, and
 * renders the annotation as a preview image. Subject typing, color picks and the date and time
 * switches each rebuild the item through updateCustomStamp, taking the text color from the
 * annotation and the subtext from getDate. The confirm button is shown only while the trimmed
 * subject is non-empty. It is updated 200 ms after typing pauses, and clicking it hands
 * customStamp.mutate() to the listener. customStamp starts null and updateCustomStamp keeps it
 * null, so nothing is previewed until setCustomStamp supplies an item.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

@SuppressLint("ViewConstructor")
public final class StampCreatorView extends RelativeLayout {
    @NonNull private ImageView previewImage;
    /**
     * Read from the stamp picker style in the constructor and applied as this view's background.
     */
    @ColorInt int backgroundColor;
    @NonNull private ColorPickerView colorPicker;
    @Nullable private final StampCreatorListener listener;

    /**
     * Created by buildPreviewDrawable from customStamp. It holds the picked color, and
     * updateCustomStamp copies that color into each new item.
     */
    @Nullable private StampAnnotation stampAnnotation;
    /**
     * Replaced with a newly built item on every edit, so references taken earlier through
     * getCustomStamp do not track later edits.
     */
    @Nullable private StampPickerItem customStamp;

    @NonNull private FloatingActionButton confirmButton;
    @NonNull private Switch dateSwitch;
    @NonNull private Switch timeSwitch;
    @NonNull public EditText subjectEditText;

    public StampCreatorView(@NonNull Context context, @Nullable StampCreatorListener listener) {
        super(context);

        this.listener = listener;

        // Get our styled attributes.
        TypedArray typedArray = StampPickerContentView.obtainAttributes(getContext());
        // Every style value falls back to a default: white background, gray text and hint, a white
        // icon on the theme accent color, and the stock done icon.
        backgroundColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__backgroundColor, Color.WHITE);
        int textColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__textColor, ContextCompat.getColor(getContext(), R.color.pspdf__color_gray_dark));
        int textHintColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__hintColor, ContextCompat.getColor(getContext(), R.color.pspdf__color_gray));
        int confirmButtonIconColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconColor,
                Color.WHITE);
        int drawableBackground = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconBackgroundColor,
                ThemeHelper.getThemeColor(getContext(), R.attr.colorAccent));
        Drawable doneIcon = DimensionUtils.getDrawable(getContext(), typedArray.getResourceId(R
                .styleable.pspdf__StampPicker_pspdf__acceptCustomStampIcon, R.drawable.pspdf__ic_done));
        // If the icon resource does not resolve to a drawable, the stock done icon is loaded
        // already tinted; otherwise the loaded icon is tinted. Either way the icon ends up in
        // confirmButtonIconColor.
        if (doneIcon == null) {
            doneIcon = DimensionUtils.getTintedDrawable(getContext(), R.drawable.pspdf__ic_done, confirmButtonIconColor);
        } else {
            doneIcon = DimensionUtils.tintDrawable(doneIcon, confirmButtonIconColor);
        }
        // Recycled only after the last attribute read; the array must not be touched after this
        // point.
        typedArray.recycle();

        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(backgroundColor);


        //---------------------------------------//
        //---------  Inflate the view.  ---------//
        //---------------------------------------//

        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__custom_stamp_creator_layout, this, true);


        //----------------------------------------//
        //---------  Configure preview.  ---------//
        //----------------------------------------//

        previewImage = findViewById(R.id.pspdf__custom_stamp_creator_dialog_image);


        //----------------------------------------//
        //---------  Configure subject.  ---------//
        //----------------------------------------//

        // Get subject text input.
        subjectEditText = findViewById(R.id.pspdf__custom_stamp_creator_dialog_text);
        // Limit the text input to a certain char length.
        subjectEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(40),
                ByteUtils.createInputFilter()
        });

        // Remove focus from edit text and hide the keyboard when pressing the "done" button on the keyboard.
        subjectEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                KeyboardUtils.hideKeyboard(subjectEditText);
                subjectEditText.clearFocus();
                // Returning true consumes every editor action, not only "done", so each one hides
                // the keyboard and drops focus.
                return true;
            }
        });

        // Put a RX wrapper around the edit text that emits an item whenever the content changes; the confirm button is updated after a small delay.
        final EditText editText = subjectEditText;
        // The watcher is added when this chain is subscribed below. Each afterTextChanged emits
        // the full text, so this single subscription adds exactly one watcher.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<String> emitter) throws Exception {
                editText.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(final Editable editable) {
                        emitter.onNext(editable.toString());
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<String>() {
            @Override
            public void accept(@NonNull final String text) throws Exception {
                // Update the preview right away, before the delay.
                if (customStamp != null) {
                    // The existing subtext is reused so that typing keeps the current date and
                    // time choice.
                    updateCustomStamp(text.trim(), StampCreatorView.this.customStamp.getSubtext());
                }
            }
        }).debounce(200, TimeUnit.MILLISECONDS).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull final String text) throws Exception {
                updateConfirmButton(text.trim(), true);
            }
        });

        // Set the text colors.
        subjectEditText.setTextColor(textColor);
        subjectEditText.setHintTextColor(textHintColor);


        //----------------------------------------//
        //---------  Configure palette  ---------//
        //----------------------------------------//

        // Get the linear container of the color picker.
        final LinearLayout linearContainer = findViewById(R.id.pspdf__custom_stamp_creator_dialog_linear_container);
        // Create the color picker.
        colorPicker = new ColorPickerView(getContext(), AnnotationUtils.paletteArgb, false);
        colorPicker.setId(R.id.pspdf__custom_stamp_creator_dialog_color_picker);
        if (customStamp != null && customStamp.getTextColor() != null) {
            colorPicker.setSelectedColor(customStamp.getTextColor());
        }
        colorPicker.setShowSelectionIndicator(true);
        colorPicker.setOnColorPickedListener(new ColorPickerView.OnColorPickedListener() {
            @Override
            public void onColorPicked(@NonNull final ColorPickerView colorPickerView, @ColorInt final int color) {
                if (stampAnnotation != null) {
                    // Set the picked color to the stamp.
                    stampAnnotation.setColor(color);
                    updateCustomStamp(subjectEditText.getText().toString().trim(), customStamp.getSubtext());
                }
            }
        });
        // Add the color picker under the preview view.
        LinearLayout.LayoutParams colorPickerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 16 dp on the left, top and right, with no bottom margin.
        int paletteMargin = DimensionUtils.dpToPx(getContext(), 16);
        colorPickerParams.setMargins(paletteMargin, paletteMargin, paletteMargin, 0);
        colorPicker.setLayoutParams(colorPickerParams);
        // Index 1 places the picker directly after the container's first child.
        linearContainer.addView(colorPicker, 1);
        // On devices before Lollipop, add bottom padding to the container.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 108 dp of bottom padding is added below Lollipop only.
            linearContainer.setPadding(0, 0, 0, DimensionUtils.dpToPx(getContext(), 108));
        }


        //--------------------------------------//
        //---------  Configure switches --------//
        //--------------------------------------//

        dateSwitch = findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_date_switch);
        // Both switches start checked, so the default subtext is the combined date and time.
        // Checking before the listener is attached avoids a refresh at this point.
        dateSwitch.setChecked(true);
        dateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any toggle rebuilds the subtext through getDate and redraws the preview.
                refreshPreview();
            }
        });
        tintSwitchText(dateSwitch, textColor);

        timeSwitch = findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_time_switch);
        timeSwitch.setChecked(true);
        timeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshPreview();
            }
        });
        tintSwitchText(timeSwitch, textColor);


        //------------------------------------//
        //---------  Confirm button  ---------//
        //------------------------------------//

        confirmButton = findViewById(R.id.pspdf__custom_stamp_creator_dialog_floating_button);
        // The background uses the styled accept color, falling back to the theme accent.
        confirmButton.setBackgroundTintList(ColorStateList.valueOf(drawableBackground));
        confirmButton.setImageDrawable(doneIcon);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation requires a non-empty localized subject on the current item;
                // otherwise the click is ignored.
                if (listener != null && customStamp != null && !TextUtils.isEmpty(customStamp.getLocalizedSubject())) {
                    listener.onStampConfirmed(customStamp.mutate());
                }
            }
        });
        // The first update is not animated, so an empty field hides the button at once.
        updateConfirmButton(subjectEditText.getText().toString().trim(), false);

        // customStamp is still null during construction, so this draws nothing until
        // setCustomStamp is called.
        refreshPreview();
    }

    /**
     * A null or empty text hides the button and any other text shows it. No work is done when the
     * button is already in the target visibility. The animated path runs a 100 ms FadeAnimation,
     * while the instant path cancels any running animation before setting visibility.
     */
    private void updateConfirmButton(@Nullable String text, boolean animated) {
        if (TextUtils.isEmpty(text)) {
            // If the confirm button is not hidden hide it.
            if (confirmButton.getVisibility() != View.GONE) {
                if (animated) {
                    Completable.create(new FadeAnimation(confirmButton, FadeAnimation.FadeDirection.OUT, 100L))
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe();
                } else {
                    confirmButton.clearAnimation();
                    confirmButton.setVisibility(View.GONE);
                }
            }
        } else {
            // If the confirm button is not shown, show it.
            if (confirmButton.getVisibility() != View.VISIBLE) {
                if (animated) {
                    Completable.create(new FadeAnimation(confirmButton, FadeAnimation.FadeDirection.IN, 100L))
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe();
                } else {
                    confirmButton.clearAnimation();
                    confirmButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Rebuilds the custom stamp with the currently selected date subtext and refreshes the image preview.
     */
    private void refreshPreview() {
        if (customStamp != null) {
            // getDate is read on every call, so each refresh stamps the date string as it is at
            // that moment.
            final String date = getDate();

            updateCustomStamp(customStamp.getLocalizedSubject(), date);
            // This is built from the item updateCustomStamp just produced. If that item came out
            // null, buildPreviewDrawable returns null and the preview is cleared.
            final StampDrawable d = buildPreviewDrawable(customStamp.getLocalizedSubject(), customStamp.getSubtext(), false);
            previewImage.setImageDrawable(d);
        }
    }

    /**
     * The same color is used for the enabled state and for the empty state set that matches every
     * other state, so the switch label does not change color when disabled.
     */
    private static void tintSwitchText(Switch switchView, final int textColor) {
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                EMPTY_STATE_SET // any other state
        };

        final int[] colors = new int[]{textColor, textColor};
        final ColorStateList colorStateList = new ColorStateList(states, colors);

        switchView.setTextColor(colorStateList);

    }

    /**
     * A fresh CUSTOM item is built only when both the old item and the annotation exist. It
     * carries the given subject and subtext, the old item's default PDF size, and the annotation's
     * current color. Otherwise customStamp becomes null.
     */
    private void updateCustomStamp(@Nullable String subject, @Nullable String customSubtext) {
        customStamp = (customStamp != null && stampAnnotation != null)
                ? StampPickerItem.fromPredefinedType(getContext(),PredefinedStampType.CUSTOM)
                .withLocalizedSubject(subject)
                .withSubtext(customSubtext)
                .withSize(customStamp.getDefaultPdfWidth(), customStamp.getDefaultPdfHeight())
                .withTextColor(Integer.valueOf(stampAnnotation.getColor())).build() : null;

        // Building the preview also writes the subject and subtext onto stampAnnotation.
        final StampDrawable d = buildPreviewDrawable(subject, customSubtext, false);
        previewImage.setImageDrawable(d);
    }

    /**
     * Creates the preview drawable for the current custom stamp.
     *
     * @param customSubject The custom subject to use a string (can be null).
     * @param customSubtext The custom subtext to use (can be null).
     * @param isInEditMode  Specify if the stamp annotation should be recreated from the current custom stamp.
     * @return The constructed preview image, or null if there is no custom stamp.
     */
    private StampDrawable buildPreviewDrawable(@Nullable String customSubject, @Nullable String customSubtext, boolean isInEditMode) {
        if (customStamp == null) {
            return null;
        }

        // If our current stamp annotation is not set yet create a new default one.
        if (stampAnnotation == null || isInEditMode) {
            stampAnnotation = customStamp.createStampAnnotation(0);
        }

        stampAnnotation.setLocalizedSubject(customSubject);
        stampAnnotation.setSubtext(customSubtext);

        final StampDrawable d = new StampDrawable(getContext(), stampAnnotation);

        final RectF rect = stampAnnotation.getBoundingBox();
        // sort orders the edges so that left <= right and top <= bottom, which keeps the width and
        // height non-negative.
        rect.sort();
        // The PDF bounding-box size is converted from dp to pixels and used as the drawable's
        // intrinsic size.
        d.setIntrinsicSize((int) DimensionUtils.dpToPx(getContext(), rect.width()), (int) DimensionUtils.dpToPx(getContext(), rect.height()));

        return d;
    }

    public final StampPickerItem getCustomStamp() {
        // Returns null until setCustomStamp has been called.
        return customStamp;
    }

    public final void setCustomStamp(@NonNull final StampPickerItem customStamp) {
        this.customStamp = customStamp;
        if (customStamp.getTextColor() != null) {
            colorPicker.setSelectedColor(customStamp.getTextColor());
        }

        //Refresh the preview view.
        final StampDrawable d = buildPreviewDrawable(customStamp.getLocalizedSubject(), customStamp.getSubtext(), true);
        previewImage.setImageDrawable(d);

        // Reset subject and subject dates.
        refreshPreview();

        // this.customStamp is read again because refreshPreview has already replaced it with a
        // rebuilt item.
        if (this.customStamp != null && this.customStamp.getLocalizedSubject() != null) {
            // setText fires the text watcher, which redraws the preview at once and updates the
            // button after the debounce.
            subjectEditText.setText(this.customStamp.getLocalizedSubject().trim());
        }

        // A switch that was unchecked fires its listener here and refreshes the subtext; a switch
        // that is already checked fires nothing.
        dateSwitch.setChecked(true);
        timeSwitch.setChecked(true);


        // Sets the button state at once, without waiting for the debounced update that setText
        // triggered.
        updateConfirmButton(subjectEditText.getText().toString().trim(), false);
    }

    /**
     * Returns the current formatted date, time, or date and time, depending on which switches are checked.
     *
     * @return the current formatted date, or null if neither switch is checked
     */
    @Nullable
    private String getDate() {
        final String date;

        // Four cases: neither switch gives null (no subtext), date only gives the date string,
        // time only gives the time string, and both give the date-time string.
        if (!dateSwitch.isChecked() && !timeSwitch.isChecked()) {
            return null;
        } else {
            if (dateSwitch.isChecked() && !timeSwitch.isChecked()) {
                date = ResourceStrings.getDateString(getContext());
            } else {
                if (!dateSwitch.isChecked() && timeSwitch.isChecked()) {
                    date = ResourceStrings.getTimeString(getContext());
                } else {
                    date = ResourceStrings.getDateTimeString(getContext());
                }
            }
        }
        return date;
    }

    public final boolean getDateSwitchState() {
        return dateSwitch.isChecked();
    }

    public final void setDateSwitchState(final boolean dateSwitchState) {
        // Changing the state fires the switch listener, which refreshes the preview; setting the
        // same state fires nothing.
        dateSwitch.setChecked(dateSwitchState);
    }

    public final boolean getTimeSwitchState() {
        return timeSwitch.isChecked();
    }

    public final void setTimeSwitchState(final boolean timeSwitchState) {
        timeSwitch.setChecked(timeSwitchState);
    }

    /**
     * Receives the item built from the current edits when the confirm button is clicked with a
     * non-empty subject.
     */
    public interface StampCreatorListener {
        void onStampConfirmed(@NonNull final StampPickerItem updatedCustomStamp);
    }

}
