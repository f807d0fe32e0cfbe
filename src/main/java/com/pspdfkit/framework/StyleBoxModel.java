/*
 * Describes the state behind the note editor's style box: the icons and colors on offer, which of
 * each is selected, its text and whether it is expanded. An icon is selected by name but read back
 * as an icon object, so implementations map names onto their own icon list.
 */
package com.pspdfkit.framework;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public interface StyleBoxModel {

    public interface StyleBoxIcon {

        @DrawableRes
        public int getIconRes();

        @NonNull
        public String getName();
    }

    public StyleBoxIcon[] getIcons();

    List<NoteEditorContract.NoteEditorModel.StyleBoxColor>  getColors();

    boolean isExpanded();

    void setExpanded(boolean expanded);

    @Nullable
    StyleBoxIcon getSelectedIcon();

    void setSelectedIcon(@Nullable String selectedIconName);

    NoteEditorContract.NoteEditorModel.StyleBoxColor getSelectedColor();

    void setSelectedColor(@NonNull NoteEditorContract.NoteEditorModel.StyleBoxColor selectedColor);

    @NonNull
    String getText();

    void setText(@NonNull String text);

    void setColors(List<NoteEditorContract.NoteEditorModel.StyleBoxColor> colors);
}
