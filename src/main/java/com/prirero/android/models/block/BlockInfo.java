/*
 * Describes one block as read from JSON. The "block_type" property picks the concrete subclass
 * from the subtype table and, being visible, is also passed to setBlockTypePersistent, while the
 * other annotated setters and fields fill id, layout, data source, input key, paging and reload
 * data. Subclasses supply the creator, the embedded data and the type used for lazy loading;
 * getNewBlockCreator ties a fresh creator to this info. When the JSON has no id, getId derives one
 * from a hash and caches it.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.block.common.AttachmentBlockInfo;
import com.prirero.android.models.block.common.HintEditTextBlockInfo;
import com.prirero.android.models.block.common.ListHeaderBlockInfo;
import com.prirero.android.models.block.common.SeparatorBlockInfo;
import com.prirero.android.models.block.common.ToggleBlockInfo;
import com.prirero.android.models.block.feed.CommentBlockInfo;
import com.prirero.android.models.block.feed.InlineBlockInfo;
import com.prirero.android.models.block.feed.TopicBlockInfo;
import com.prirero.android.models.ds.SourceLoader;

import java.io.Serializable;
import java.util.Map;

/**
 * Auto-detection is off, so only members annotated with JsonProperty are read; the subtype names
 * below are the accepted "block_type" values.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSubTypes({
        @JsonSubTypes.Type(name = "block_text", value = TextBlockInfo.class),
        @JsonSubTypes.Type(name = "block_image", value = ImageBlockInfo.class),
        @JsonSubTypes.Type(name = "block_banner", value = BannerBlockInfo.class),
        @JsonSubTypes.Type(name = "block_list", value = ListBlockInfo.class),
        @JsonSubTypes.Type(name = "block_list_row", value = ListRowBlockInfo.class),
        @JsonSubTypes.Type(name = "block_feed_topic", value = TopicBlockInfo.class),
        @JsonSubTypes.Type(name = "block_feed_comment", value = CommentBlockInfo.class),
        @JsonSubTypes.Type(name = "block_feed_reply", value = InlineBlockInfo.class),
        @JsonSubTypes.Type(name = "block_common_edit_text", value = HintEditTextBlockInfo.class),
        @JsonSubTypes.Type(name = "block_toggle", value = ToggleBlockInfo.class),
        @JsonSubTypes.Type(name = "block_list_header", value = ListHeaderBlockInfo.class),
        @JsonSubTypes.Type(name = "block_separator", value = SeparatorBlockInfo.class),
        @JsonSubTypes.Type(name = "block_common_attach_image_preview", value = AttachmentBlockInfo.class),
        @JsonSubTypes.Type(name = "block_empty_state", value = EmptyStateBlockInfo.class),
        @JsonSubTypes.Type(name = "block_slider", value = SliderBlockInfo.class),
        @JsonSubTypes.Type(name = "block_card", value = CardBlockInfo.class)
})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = BlockInfo.BLOCK_TYPE_PROPERTY_NAME, use = JsonTypeInfo.Id.NAME, visible = true)
public abstract class BlockInfo<C extends BlockContent, A> implements Serializable {

    // Shared by the type-info annotation and the setter, so the subtype lookup and the BlockType
    // value come from the same key.
    static final String BLOCK_TYPE_PROPERTY_NAME = "block_type";
    private static final long serialVersionUID = -7494836538367480332L;

    protected static final String TAG = BlockInfo.class.getSimpleName();

    private String id;

    private UiInfo uiInfo;

    private BlockType blockType;

    private DataSource dataSource;

    private String blockInputKey;

    @JsonProperty("next_page")
    private Map<String, Object> nextPage;

    @JsonProperty("reload_on")
    private Map<String, Object> reloadOn;

    // Each call asks the subclass for a new creator and binds it to this info, so creators are not
    // shared.
    public BlockCreator<C, A, ?> getNewBlockCreator() {
        return getBlockCreatorInner().initInfo(this);
    }

    protected abstract BlockCreator<C, A, ?> getBlockCreatorInner();

    // A new loader is built on each call from the current data source and id.
    public SourceLoader getSourceLoader() {
        return SourceLoader.forDataSource(getDataSource(), getId());
    }

    // Tells the source loader which BlockData subtype to parse when loadLazyBlockData fetches the
    // data.
    public abstract TypeReference<? extends BlockData<C, A>> getLazyDataType();

    // Null means the data must be fetched with loadLazyBlockData; non-null data is used directly
    // and no fetch happens.
    public abstract BlockData<C, A> getEmbeddedBlockData();

    // The generated id is the decimal form of a combined hash, for example "-123", so unrelated
    // blocks can share an id. It is cached on first call, so later changes to the data source do
    // not change it.
    public String getId() {
        if (id == null) {
            int uniquePerTypeUiInfoAndDsCode = Objects.hashCode(
                blockType, getUiInfo(), dataSource, getEmbeddedBlockData()
            );

            id = String.valueOf(uniquePerTypeUiInfoAndDsCode);
        }

        return id;
    }

    public UiInfo getUiInfo() {
        return uiInfo;
    }

    // Ignored for JSON; the type is set only through setBlockTypePersistent from the raw
    // "block_type" string.
    @JsonIgnore
    public BlockType getBlockType() {
        return blockType;
    }

    @JsonProperty("id")
    void setId(String id) {
        this.id = id;
    }

    @JsonProperty("layout")
    void setUiInfo(UiInfo uiInfo) {
        this.uiInfo = uiInfo;
    }

    @JsonProperty("ds")
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String getBlockInputKey() {
        return blockInputKey;
    }

    public Map<String, Object> getReloadOn() {
        return reloadOn;
    }

    @JsonProperty("input_key")
    public void setBlockInputKey(String blockInputKey) {
        this.blockInputKey = blockInputKey;
    }

    public Map<String, Object> getNextPage() {
        return nextPage;
    }

    @JsonProperty(BLOCK_TYPE_PROPERTY_NAME)
    void setBlockTypePersistent(String typeString) {
        blockType = BlockType.fromTypeString(typeString);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    // Compares id, embedded data, block type and layout; data source, input key, paging and reload
    // data are left out. Calling getId here may generate and cache an id.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof BlockInfo)) {
            return false;
        }

        BlockInfo that = (BlockInfo) obj;

        return Objects.equal(this.getId(), that.getId()) &&
            Objects.equal(this.getEmbeddedBlockData(), that.getEmbeddedBlockData()) &&
            Objects.equal(this.blockType, that.blockType) &&
            Objects.equal(this.uiInfo, that.uiInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getId(), this.getEmbeddedBlockData(), this.blockType, this.uiInfo);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("blockType", blockType)
                .add("uiInfo", uiInfo)
                .add("nextPage", nextPage)
                .toString();
    }

    // Layout hints read from the "layout" object; auto-detection is off, so only the annotated
    // setters fill it.
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class UiInfo implements Serializable {

        /**
         * The multiplier scales a block's height in BlockCreator.adjustViewHeight.
         */
        public enum Height {

            SINGLE("single", 1),
            DOUBLE("double", 2),
            TRIPLE("triple", 3),
            BANNER("banner", 1);

            private final String heightString;

            private final int heightMultiplier;

            Height(String heightString, int heightMultiplier) {
                this.heightString = heightString;
                this.heightMultiplier = heightMultiplier;
            }

            /**
             * The loop calls equals on each constant's string, so null or an unknown value such as
             * "quad" falls through to SINGLE without throwing.
             */
            public static Height fromHeightString(String heightString) {
                for (Height height : Height.values()) {
                    if (height.heightString.equals(heightString)) {
                        return height;
                    }
                }

                return SINGLE;
            }

            public int getHeightMultiplier() {
                return heightMultiplier;
            }
        }

        public enum Width {

            HALF("half"),
            FULL("full");

            private final String widthString;

            Width(String widthString) {
                this.widthString = widthString;
            }

            /**
             * Null or an unknown width string gives FULL.
             */
            public static Width fromWidthString(String widthString) {
                for (Width width : Width.values()) {
                    if (width.widthString.equals(widthString)) {
                        return width;
                    }
                }

                return FULL;
            }
        }

        private static final long serialVersionUID = 8300585176718348173L;
        /**
         * Stays null when the JSON has no "height", since the setter is then not called;
         * BlockCreator.getViewHeight maps that null to SINGLE.
         */
        Height height;
        Width width;
        /**
         * Read from "group_with_next"; false when the key is absent.
         */
        boolean nextBlockBelowRequired;

        public boolean isNextBlockBelowRequired() {
            return nextBlockBelowRequired;
        }

        public Height getHeight() {
            return height;
        }

        public Width getWidth() {
            return width;
        }

        @JsonProperty("group_with_next")
        void setNextBlockBelowRequired(boolean nextBlockBelowRequired) {
            this.nextBlockBelowRequired = nextBlockBelowRequired;
        }

        @JsonProperty("height")
        void setHeightPersistent(String heightString) {
            height = Height.fromHeightString(heightString);
        }

        @JsonProperty("width")
        void setWidthPersistent(String widthString) {
            width = Width.fromWidthString(widthString);
        }

        /**
         * Height, width and the grouping flag all take part, and hashCode uses the same three.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof UiInfo)) {
                return false;
            }

            UiInfo that = (UiInfo) obj;

            return Objects.equal(this.height, that.height) &&
                    Objects.equal(this.width, that.width) &&
                    Objects.equal(this.nextBlockBelowRequired, that.nextBlockBelowRequired);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(height, width, nextBlockBelowRequired);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("height", height)
                    .add("width", width)
                    .add("nextBlockBelowRequired", nextBlockBelowRequired)
                    .toString();
        }
    }
}
