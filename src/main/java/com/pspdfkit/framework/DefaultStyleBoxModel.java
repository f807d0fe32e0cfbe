/*
 * Holds the style box state for the note editor: a fixed table of twelve note icons shared by
 * every instance, plus the selected icon, selected color, text, color choices and expanded flag.
 * Icons are chosen by name through setSelectedIcon, which maps the name back to one of the shared
 * icon objects, while colors and text are stored as given. Until the setters run, the color list
 * is empty, the selected color and icon are null, the text is empty and the box is collapsed.
 */
package com.pspdfkit.framework;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.NoteEditorContract.NoteEditorModel;

import java.util.Collections;
import java.util.List;

public final class DefaultStyleBoxModel implements StyleBoxModel {

    /**
     * Built once when the class loads, so each icon resource is looked up a single time and every
     * model returns this same array from getIcons; writing into the returned array changes it for
     * all instances.
     */
    private static final StyleBoxIcon[] ICONS = new StyleBoxIcon[]{
            new DefaultStyleBoxIcon("Comment"),
            new DefaultStyleBoxIcon("RightPointer"),
            new DefaultStyleBoxIcon("RightArrow"),
            new DefaultStyleBoxIcon("Check"),
            new DefaultStyleBoxIcon("Circle"),
            new DefaultStyleBoxIcon("Cross"),
            new DefaultStyleBoxIcon("Insert"),
            new DefaultStyleBoxIcon("NewParagraph"),
            new DefaultStyleBoxIcon("Note"),
            new DefaultStyleBoxIcon("Paragraph"),
            new DefaultStyleBoxIcon("Help"),
            new DefaultStyleBoxIcon("Star")
    };

    static final class DefaultStyleBoxIcon implements StyleBoxModel.StyleBoxIcon {

        @NonNull
        private final String name;

        @DrawableRes
        private final int iconRes;

        /**
         * The drawable is resolved from the icon name here, once, so getIconRes is only a field
         * read.
         */
        DefaultStyleBoxIcon(@NonNull String iconName) {
            this.iconRes = AnnotationUtils.getNoteIconResource(iconName);
            this.name = iconName;
        }

        @Override
        public int getIconRes() {
            return iconRes;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    @Nullable
    private StyleBoxIcon selectedIcon;

    private NoteEditorModel.StyleBoxColor selectedColor;

    @NonNull
    private String text = "";

    private List<NoteEditorModel.StyleBoxColor> colors = Collections.emptyList();

    private boolean expanded = false;

    @Override
    public StyleBoxIcon[] getIcons() {
        return ICONS;
    }

    @Override
    public List<NoteEditorModel.StyleBoxColor> getColors() {
        return colors;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Nullable
    @Override
    public StyleBoxIcon getSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public void setSelectedIcon(@Nullable String selectedIconName) {
        // Checks every icon for an exact, case-sensitive name match; a null or unknown name
        // matches nothing and clears the selection, so "Star" selects the last entry while "star"
        // leaves the selection null.
        StyleBoxModel.StyleBoxIcon selectedIcon = null;
        for (StyleBoxModel.StyleBoxIcon icon : ICONS) {
            if (icon.getName().equals(selectedIconName)) {
                selectedIcon = icon;
            }
        }
        this.selectedIcon = selectedIcon;
    }

    @Override
    public NoteEditorModel.StyleBoxColor getSelectedColor() {
        return selectedColor;
    }

    @Override
    public void setSelectedColor(@NonNull NoteEditorModel.StyleBoxColor selectedColor) {
        this.selectedColor = selectedColor;
    }

    @NonNull
    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(@NonNull String text) {
        this.text = text;
    }

    @Override
    public void setColors(List<NoteEditorModel.StyleBoxColor> colors) {
        this.colors = colors;
    }
}
