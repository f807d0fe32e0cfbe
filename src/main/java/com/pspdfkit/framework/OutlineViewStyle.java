/*
 * Reads the outline view's colors and drawable resource IDs from the theme in the constructor and
 * stores them in public fields. Values come from the style referenced by pspdf__outlineViewStyle,
 * else from the pspdf__OutlineView style, else from the per-attribute fallback passed to each
 * getter. Color fields hold resolved ARGB values, while drawable fields hold resource IDs that the
 * caller still has to load.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

/**
 * The outline view style configuration used to change the look and feel
 * of different components in the outline view.
 */
public final class OutlineViewStyle {

    // styleables for the outline view
    @ColorInt
    public int backgroundColor;
    @DrawableRes
    public int listItemSelector;
    @ColorInt
    public int defaultTextColor;
    @ColorInt
    public int bookmarksBarBackgroundColor;
    @ColorInt
    public int bookmarksBarIconColor;
    @DrawableRes
    public int bookmarksAddIcon;
    @DrawableRes
    public int bookmarksEditIcon;
    @DrawableRes
    public int bookmarksDoneIcon;
    @ColorInt
    public int bookmarksGroupIndicatorIconColor;
    @DrawableRes
    public int bookmarksDeleteIcon;
    @ColorInt
    public int bookmarksDeleteIconColor;
    @ColorInt
    public int tabIndicatorColor;
    @ColorInt
    public int bookmarksDeleteBackgroundColor;

    public OutlineViewStyle(@NonNull Context context) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(null,
                R.styleable.pspdf__OutlineView, R.attr.pspdf__outlineViewStyle,
                R.style.pspdf__OutlineView);

        // prepare styleables for the outlineView
        backgroundColor = styledAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__backgroundColor,
                ContextCompat.getColor(context, R.color.pspdf__color_white));

        // getResourceId returns the fallback 0 when no style sets the selector; 0 is not a valid
        // resource ID, so users must check for it before loading a drawable.
        listItemSelector = styledAttributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__listItemSelector,
                0);

        defaultTextColor = styledAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__defaultTextColor,
                ContextCompat.getColor(context, R.color.pspdf__color_black));

        bookmarksBarBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksBarBackgroundColor,
                ContextCompat.getColor(context, R.color.pspdf__color_white));

        bookmarksBarIconColor = styledAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksBarIconColor,
                ContextCompat.getColor(context, R.color.pspdf__color_black));

        // The add, edit and done icons below also fall back to 0 and need the same check.
        bookmarksAddIcon = styledAttributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksAddIcon, 0);

        bookmarksEditIcon = styledAttributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksEditIcon, 0);

        bookmarksDoneIcon = styledAttributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksDoneIcon, 0);

        bookmarksGroupIndicatorIconColor = styledAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksGroupIndicatorIconColor,
                ContextCompat.getColor(context, R.color.pspdf__color_black));

        // Color.WHITE and Color.RED are fixed framework constants, so these fallbacks ignore the
        // library's color resources.
        tabIndicatorColor = styledAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__tabIndicatorColor,
                Color.WHITE);

        // Unlike the other icons, the delete icon falls back to a library drawable, so an unstyled
        // theme still gets a usable ID.
        bookmarksDeleteIcon = styledAttributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksDeleteIcon,
                R.drawable.pspdf__ic_delete);

        bookmarksDeleteIconColor = styledAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksDeleteIconColor,
                Color.WHITE);

        bookmarksDeleteBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksDeleteBackgroundColor,
                Color.RED);

        // Every attribute is read above; the TypedArray is pooled and must not be used after
        // recycle.
        styledAttributes.recycle();
    }
}
