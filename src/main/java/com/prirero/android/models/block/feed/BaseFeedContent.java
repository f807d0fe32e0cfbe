/*
 * Jackson-mapped content shared by feed blocks: the inline block list, links, a time string and a
 * previous-page map, each exposed through a getter.
 */
package com.prirero.android.models.block.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.LinkedText;
import com.prirero.android.models.block.BlockContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * base content for feed blocks
 */
public abstract class BaseFeedContent extends BlockContent {

    @JsonProperty("inline_blocks")
    private List<InlineBlockInfo> inlineBlocks = new ArrayList<>();

    @JsonProperty("links")
    private List<LinkedText> links;

    @JsonProperty("time")
    private String time;

    @JsonProperty("previous_page")
    private Map<String, Object> previousPage;

    public List<InlineBlockInfo> getInlineBlocks() {
        return inlineBlocks;
    }

    public List<LinkedText> getLinks() {
        return links;
    }

    public String getTime() {
        return time;
    }

    public Map<String, Object> getPreviousPage() {
        return previousPage;
    }
}
