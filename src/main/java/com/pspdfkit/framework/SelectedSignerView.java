/*
 * Renders the highlighted row for the chosen signer: a fixed-height horizontal row with an avatar,
 * the signer's display name and a delete button. The constructor inflates the layout and reads the
 * background, text color and avatar icon from the theme's signature layout style. setSigner
 * changes only the name text, and delete clicks go to an optional DeleteClickListener. The row
 * always reports itself as selected.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.signatures.signers.Signer;

public final class SelectedSignerView extends LinearLayout {

    interface DeleteClickListener {
        void onDeleteClicked();
    }

    @Nullable private String signerName;
    @Nullable private DeleteClickListener deleteListener;

    private TextView nameView;

    public SelectedSignerView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__signer_list_selected_item, this, true);
        setOrientation(HORIZONTAL);

        // setForeground on a plain View exists only from M, so older versions get no ripple
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final TypedArray rippleArray = getContext().obtainStyledAttributes(null, new int[] { android.R.attr.selectableItemBackground });
            setForeground(rippleArray.getDrawable(0));
            rippleArray.recycle();
        }
        setSelected(true);

        final TypedArray colorArray = getContext().obtainStyledAttributes(null,
                R.styleable.pspdf__SignatureLayout, R.attr.pspdf__signatureLayoutStyle, R.style.pspdf__SignatureLayout);

        // colorArray supplies both the background and the name color before it is recycled.
        @SuppressWarnings("deprecation")
        final Drawable layerBackground = colorArray.getDrawable(R.styleable.pspdf__SignatureLayout_pspdf__signerListSelectedItemBackground);
        setBackground(layerBackground);

        findViewById(R.id.pspdf__signature_list_signer_item_deletebutton).setOnClickListener(new OnClickListener() {
            @Override public void onClick(final View v) {
                // Clicks are ignored until a listener is set.
                if (deleteListener != null) {
                    deleteListener.onDeleteClicked();
                }
            }
        });

        nameView = findViewById(R.id.pspdf__signature_list_signer_item_textview);
        // Falls back to a color resource when the foreground attribute is not set.
        nameView.setTextColor(colorArray.getColor(R.styleable.pspdf__SignatureLayout_pspdf__signerListSelectedItemForeground,
                ContextCompat.getColor(getContext(), R.color.pspdf__color_white)));

        colorArray.recycle();

        // Build a tinted avatar drawable for the selected item.
        final TypedArray styleAttrs = getContext().obtainStyledAttributes(null,
                R.styleable.pspdf__SignatureLayout, R.attr.pspdf__signatureLayoutStyle, R.style.pspdf__SignatureLayout);

        final int avatarSize = getResources().getDimensionPixelSize(R.dimen.pspdf__signature_signer_list_selected_item_avatar_size);
        final ColorStateList selectedForegroundTint = styleAttrs.getColorStateList(R.styleable.pspdf__SignatureLayout_pspdf__signerListSelectedItemForeground);
        // The oval is tinted with the foreground colors and sized to the avatar dimension, forming
        // the avatar circle.
        final TintedShapeDrawable tintedAvatarDrawable = new TintedShapeDrawable(new OvalShape(), selectedForegroundTint);
        tintedAvatarDrawable.setIntrinsicWidth(avatarSize);
        tintedAvatarDrawable.setIntrinsicHeight(avatarSize);

        @SuppressWarnings("deprecation") final Drawable avatarLayer = styleAttrs.getDrawable(R.styleable.pspdf__SignatureLayout_pspdf__signerChipIconRes);

        // Without an icon attribute, no avatar drawable is placed next to the name.
        if (avatarLayer != null) {
            final ColorStateList selectedBackgroundTint = styleAttrs.getColorStateList(R.styleable.pspdf__SignatureLayout_pspdf__signerListSelectedItemBackground);
            final Drawable wrappedDrawable = DrawableCompat.wrap(avatarLayer);
            DrawableCompat.setTintList(avatarLayer, selectedBackgroundTint);
            // The icon sits 8 dp inside the oval on every side and is drawn on top of it in the
            // layer.
            final int insets = DimensionUtils.dpToPx(getContext(), 8);
            final InsetDrawable insetDrawable = new InsetDrawable(wrappedDrawable, insets);

            final Drawable drawable = new LayerDrawable(new Drawable[] { tintedAvatarDrawable, insetDrawable });
            // Set as the start drawable, so it comes before the name in both left-to-right and
            // right-to-left layouts.
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(nameView, drawable, null, null, null);
        }

        styleAttrs.recycle();

        // signerName is still null here, so the name stays empty until setSigner is called.
        updateSignerName();
    }

    public final void setOnDeleteButtonClickedListener(@Nullable final DeleteClickListener listener) {
        deleteListener = listener;
    }

    public final void setSigner(final Signer signer) {
        // The signer must not be null; only its display name is kept.
        signerName = signer.getDisplayName();
        updateSignerName();
    }

    private void updateSignerName() {
        if (nameView != null) {
            nameView.setText(signerName);
        }
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Keep the width, but force the fixed item height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(
                R.dimen.pspdf__signature_signer_list_selected_item_height), MeasureSpec.EXACTLY));
    }

    @Override
    public final void setSelected(final boolean selected) {
        // The argument is ignored, so any call leaves the view in the selected state.
        super.setSelected(true);
    }
}
