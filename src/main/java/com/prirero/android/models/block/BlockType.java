/*
 * Maps each kind of content block to five values: its JSON type name, a numeric view type, a plain
 * and an elevated layout, a view holder class, and whether it is elevated by default.
 * fromTypeString and fromViewType turn a parsed name or a stored view type back into a constant,
 * and fall back to UNKNOWN when nothing matches. createBlockViewHolder inflates the chosen layout
 * and builds the holder by reflection. Each holder class listed here therefore needs a public
 * constructor that takes a single ViewGroup.
 */
package com.prirero.android.models.block;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.models.block.common.AttachmentBlockCreator;
import com.prirero.android.models.block.common.HintEditTextBlockCreator;
import com.prirero.android.models.block.common.ListHeaderBlockCreator;
import com.prirero.android.models.block.common.SeparatorBlockCreator;
import com.prirero.android.models.block.common.ToggleBlockCreator;
import com.prirero.android.models.block.feed.CommentBlockCreator;
import com.prirero.android.models.block.feed.InlineBlockCreator;
import com.prirero.android.models.block.feed.TopicBlockCreator;

import java.lang.reflect.Constructor;

public enum BlockType {

    /**
     * The arguments are, in order: JSON type name, plain layout, elevated layout, view type,
     * holder class and default elevation. The view types 0 to 16 are all distinct, as are the type
     * names, so each lookup can match at most one constant.
     */
    TEXT(Constants.BLOCK_TEXT, R.layout.block_text, R.layout.block_text_elevated, 1, TextBlockCreator.TextBlockViewHolder.class, true),
    IMAGE(Constants.BLOCK_IMAGE, R.layout.block_image, R.layout.block_image_elevated, 2, ImageBlockCreator.ImageBlockViewHolder.class, true),
    /**
     * Both layout slots hold the same layout, so useElevation makes no difference for this type;
     * the same is true of FEED_INLINE, EMPTY_STATE, LIST_HEADER and SEPARATOR.
     */
    BANNER_IMAGE(Constants.BLOCK_BANNER, R.layout.block_banner, R.layout.block_banner, 3, SliderBlockCreator.SliderBlockViewHolder.class, false),
    LIST(Constants.BLOCK_LIST, R.layout.block_list, R.layout.block_list_elevated, 4, ListBlockCreator.ListBlockViewHolder.class, true),
    LIST_ROW(Constants.BLOCK_LIST_ROW, R.layout.block_list_row, R.layout.block_list_row_elevated, 5, ListRowBlockCreator.ListRowBlockViewHolder.class, false),
    SLIDER(Constants.BLOCK_SLIDER, R.layout.block_slider, R.layout.block_slider_elevated, 6, SliderBlockCreator.SliderBlockViewHolder.class, true),
    FEED_TOPIC(Constants.BLOCK_FEED_TOPIC, R.layout.block_feed_topic, R.layout.block_feed_topic_elevated, 7, TopicBlockCreator.FeedTopicViewHolder.class, true),
    FEED_COMMENT(Constants.BLOCK_FEED_COMMENT, R.layout.block_feed_comment, R.layout.block_feed_comment_elevated, 8, CommentBlockCreator.FeedCommentViewHolder.class, true),
    EDIT_TEXT(Constants.BLOCK_COMMON_EDIT_TEXT, R.layout.block_hint_edit_text, R.layout.block_hint_edit_text_elevated, 9, HintEditTextBlockCreator.HintEditTextViewHolder.class, false),
    TOGGLE(Constants.BLOCK_TOGGLE, R.layout.block_toggle, R.layout.block_toggle_elevated, 10, ToggleBlockCreator.ToggleViewHolder.class, false),
    ATTACHMENT(Constants.BLOCK_COMMON_ATTACH_IMAGE_PREVIEW, R.layout.block_attachment, R.layout.block_attachment_elevated, 11, AttachmentBlockCreator.AttachmentViewHolder.class, true),
    FEED_INLINE(Constants.BLOCK_FEED_INLINE, R.layout.block_feed_inline, R.layout.block_feed_inline, 12, InlineBlockCreator.InlineBlockViewHolder.class, false),
    EMPTY_STATE(Constants.BLOCK_EMPTY_STATE, R.layout.block_empty_state, R.layout.block_empty_state, 13, EmptyStateBlockCreator.EmptyStateBLockViewHolder.class, false),
    LIST_HEADER(Constants.BLOCK_LIST_HEADER, R.layout.block_list_header, R.layout.block_list_header, 14, ListHeaderBlockCreator.ListHeaderBlockViewHolder.class, false),
    SEPARATOR(Constants.BLOCK_SEPARATOR, R.layout.block_separator, R.layout.block_separator, 15, SeparatorBlockCreator.SeparatorBlockViewHolder.class, false),
    CARD(Constants.BLOCK_CARD, R.layout.block_card, R.layout.block_card_elevated, 16, CardBlockCreator.CardBlockViewHolder.class, false),

    // Unknown placeholder block
    UNKNOWN("", R.layout.block_text, R.layout.block_text_elevated, 0, TextBlockCreator.TextBlockViewHolder.class, false);


    public static final String ELEVATION_THEME_KEY = "card";
    public static final int ELEVATION_MAGIC_NUMBER = 1000;

    /**
     * Each constant has its own value, and fromViewType searches on it; UNKNOWN holds 0.
     */
    private final int viewType;
    private final String typeString;
    private final Class<? extends BlockCreator.BlockViewHolder> viewHolderClass;
    private final int blockLayout;
    private final int elevatedBlockLayout;
    /**
     * True for TEXT, IMAGE, LIST, SLIDER, FEED_TOPIC, FEED_COMMENT and ATTACHMENT, and false for
     * every other constant.
     */
    private final boolean defaultElevation;

    BlockType(String jsonTypeName, int blockLayout, int elevatedBlockLayout,
              int viewType, Class<? extends BlockCreator.BlockViewHolder> viewHolder, boolean defaultElevation) {
        this.typeString = jsonTypeName;
        this.blockLayout = blockLayout;
        this.elevatedBlockLayout = elevatedBlockLayout;
        this.viewType = viewType;
        this.viewHolderClass = viewHolder;
        this.defaultElevation = defaultElevation;
    }

    public String getTypeString() {
        return typeString;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isDefaultElevation() {
        return defaultElevation;
    }

    /**
     * Scans the constants in declaration order and returns the first whose name equals the
     * argument; for example "block_feed_reply" gives FEED_INLINE. A null or unrecognised name
     * matches nothing and yields UNKNOWN.
     */
    public static BlockType fromTypeString(String typeString) {
        for (BlockType type : values()) {
            if (type.typeString.equals(typeString)) {
                return type;
            }
        }
        return BlockType.UNKNOWN;
    }

    /**
     * Reverses getViewType by scanning every constant: 8 gives FEED_COMMENT, and 99 matches
     * nothing and gives UNKNOWN.
     */
    public static BlockType fromViewType(int viewType) {
        for (BlockType type : values()) {
            if (type.viewType == viewType) {
                return type;
            }
        }
        return BlockType.UNKNOWN;
    }

    /**
     * Inflates elevatedBlockLayout when useElevation is set and blockLayout otherwise, then passes
     * the inflated view to the holder's ViewGroup constructor. If that constructor is missing or
     * inaccessible, or if it throws, the stack trace is printed and null is returned, so callers
     * must handle null.
     */
    public BlockCreator.BlockViewHolder createBlockViewHolder(ViewGroup parent, boolean useElevation) {
        // The cast below sits outside the try, so a layout whose root is not a ViewGroup throws
        // ClassCastException instead of returning null.
        ViewGroup blockView;

        // Inflate given layout without attaching it to the parent container
        blockView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate((useElevation ? elevatedBlockLayout : blockLayout), parent,
                false);

        BlockCreator.BlockViewHolder holder = null;
        try {
            // getConstructor finds only a public constructor whose single parameter is exactly
            // ViewGroup.
            Constructor<? extends BlockCreator.BlockViewHolder> constructor = viewHolderClass.getConstructor(ViewGroup.class);
            holder = constructor.newInstance((blockView));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return holder;
    }

    /**
     * Holds the JSON type names used by the constants above. The fields are package-private, so
     * only code in this package can refer to them, even though the class is public.
     */
    public static class Constants {
        static final String BLOCK_TEXT = "block_text";
        static final String BLOCK_IMAGE = "block_image";
        static final String BLOCK_BANNER = "block_banner";
        static final String BLOCK_LIST = "block_list";
        static final String BLOCK_LIST_ROW = "block_list_row";
        static final String BLOCK_SLIDER = "block_slider";
        static final String BLOCK_FEED_TOPIC = "block_feed_topic";
        static final String BLOCK_FEED_COMMENT = "block_feed_comment";
        static final String BLOCK_COMMON_EDIT_TEXT = "block_common_edit_text";
        static final String BLOCK_TOGGLE = "block_toggle";
        static final String BLOCK_COMMON_ATTACH_IMAGE_PREVIEW = "block_common_attach_image_preview";
        static final String BLOCK_FEED_INLINE = "block_feed_reply";
        static final String BLOCK_EMPTY_STATE = "block_empty_state";
        static final String BLOCK_LIST_HEADER = "block_list_header";
        static final String BLOCK_SEPARATOR = "block_separator";
        static final String BLOCK_CARD = "block_card";
    }
}
