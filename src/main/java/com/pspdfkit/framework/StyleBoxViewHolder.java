/*
 * Caches the views of the style box card, looked up by id once when the holder is created: the
 * card and its header, the detail root and details view, the preview image, the current style text
 * and the chevron.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.framework.annotations.note.ui.NoteEditorStyleBoxDetailsView;

public final class StyleBoxViewHolder extends BaseViewHolder<StyleBoxModel> {

    public final LinearLayout card;
    public final View header;
    public final LinearLayout detailRoot;
    public final TextView currentStyle;
    public final ImageView chevron;
    public final NoteEditorStyleBoxDetailsView detailsView;
    public final ImageView previewImage;

    public StyleBoxViewHolder(View itemView) {
        super(itemView);

        // An id missing from the layout passed in leaves its field null, since findViewById
        // returns null when nothing matches.
        card = itemView.findViewById(R.id.pspdf__style_box_card);
        header = itemView.findViewById(R.id.pspdf__note_item_style_box_header);
        detailRoot = itemView.findViewById(R.id.pspdf__note_item_style_box_detail_view_root);
        previewImage = itemView.findViewById(R.id.pspdf__note_item_style_box_preview_image);
        currentStyle = itemView.findViewById(R.id.pspdf__note_item_style_box_current_style);
        chevron = itemView.findViewById(R.id.pspdf__note_item_style_box_chevron);
        detailsView = itemView.findViewById(R.id.pspdf__note_item_style_box_details);
    }
}
